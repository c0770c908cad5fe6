/*
 * Dialog page that shows one link above a three-row action list: the first row copies the link
 * text to the clipboard, and the other two both pass it to UUrl.open and show a message if that
 * call throws. setLink writes into a TextView that init creates, so init must run before setLink.
 */
package cn.nr19.mbrowser.ui.diapage.link;

import android.view.View;
import android.widget.TextView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage2;
import cn.nr19.u.utils.UUrl;

public class LinkVv extends DiaPage2 {

    private TextView mLink;
    private IListView mList;
    private View mRoot;

    @Override
    public void init() {
        super.init();
        mView.findViewById(R.id.completediv).setVisibility(View.GONE);
        setName("链接管理");
        mRoot = View.inflate(ctx, R.layout.fun_link,null);
        setView(mRoot);

        mLink = mRoot.findViewById(R.id.link);
        mList = mRoot.findViewById(R.id.list);

        // The row layout is set on the list before any rows are added to it.
        mList.inin(R.layout.item_tt);

        String[] txt = new String[]{
                "复制链接",
                "唤醒外部应用",
                "系统应用打开",
        };

        for (String s : txt) {
            mList.add(new ItemList(s));
        }

        // Positions follow the order of txt. Position 0 copies, while positions 1 and 2 fall
        // through to the same open branch, and any other position does nothing.
        mList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            switch (position) {
                case 0:
                    Fun.system_copy(ctx,mLink.getText().toString());
                    M.echo("Copy 完毕");
                    break;
                case 1:
                case 2:
                    try {
                        // The link is read from the TextView at click time, so the most recent
                        // setLink value is used.
                        UUrl.open(ctx, mLink.getText().toString());
                    }catch (Exception e){
                        M.echo("没有支持唤醒的应用");
                    }
                    break;
            }
        });
    }

    public void setLink(String link){
        mLink.setText(link);
    }
}
