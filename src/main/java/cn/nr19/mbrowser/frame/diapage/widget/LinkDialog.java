/*
 * Bottom dialog that shows one link above a three-entry action list. init builds the view and
 * fills the list. setLink writes the link into the text view, and every action reads that text
 * back at click time, so the actions act on whatever is currently displayed.
 */
package cn.nr19.mbrowser.frame.diapage.widget;

import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

/*
 * 链接交互弹窗
 * */
public class LinkDialog extends DiaPage2 {

    private View            mRoot;
    private IListView       mList;
    private TextView        mLink;

    @Override
    public void init() {
        super.init();
        // The base page's completediv view is hidden, because this dialog acts only through its
        // list items.
        mView.findViewById(R.id.completediv).setVisibility(View.GONE);
        setName("链接管理");
        mRoot = View.inflate(ctx, R.layout.dialog_link_g2,null);
        setView(mRoot);

        mLink = mRoot.findViewById(R.id.link);
        mList = mRoot.findViewById(R.id.list);

        mList.inin(R.layout.item_tt);

        String[] s = new String[]{
                "复制链接",
                "唤醒外部应用",
                "系统应用打开",
        };
        for (String s1 : s) {
            mList.add(new ItemList(s1));
        }

        // Click positions follow the array order above: 0 copies the link, while 1 and 2 fall
        // through to the same open call.
        mList.nAdapter.setOnItemClickListener((adapter, view, i) -> {
            switch (i){
                case 0:
                    Fun.system_copy(ctx,mLink.getText().toString());
                    App.echo("Copy 完毕");
                break;
                case 1:
                case 2:

                    // Any exception from UUrl.open is caught and reported through App.echo, so the
                    // click handler itself does not throw.
                    try{
                        UUrl.open(ctx,mLink.getText().toString());
                    }catch (Exception e){
                        App.echo("没有支持唤醒的应用");
                    }

                    break;
            }
        });

    }

    public void setLink(String link){
        mLink.setText(link);
    }



}
