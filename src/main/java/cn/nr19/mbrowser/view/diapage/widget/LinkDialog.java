/*
 * Builds a link-management dialog page. init inflates a layout holding a link text view and a list
 * of three actions, and setLink fills the text that every action reads when it is clicked. The
 * first entry copies the link. The other two both pass it to UUrl.open and show a message when
 * that throws.
 */
package cn.nr19.mbrowser.view.diapage.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

public class LinkDialog extends DiaPage2 {

    private View mRoot;
    private TextView mLink;
    private IListView mList;

    public LinkDialog(Context context) {
        super(context);
    }
    @Override
    public void init() {
        super.init();
        // Hides the base page's completediv view, which this dialog does not use.
        mView.findViewById(R.id.completediv).setVisibility(View.GONE);
        setName("链接管理");

        mRoot = View.inflate(ctx, R.layout.dialog_link,null);
        setView(mRoot);

        mLink = mRoot.findViewById(R.id.link);

        mList = mRoot.findViewById(R.id.list);
        mList.inin(R.layout.item_tt);

        String [] ll = new String[]{"复制链接","唤醒外部应用","系统应用打开"};
        for (String l:ll) {
            mList.add(new IListItem(l));
        }

        // Positions follow the order of the labels added above, so reordering that array changes
        // which action each row runs.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position==0) {

                Fun.system_copy(ctx,mLink.getText().toString());
                App.echo("Copy 完毕");

            }else if (position==1 || position==2) {
                try {
                    UUrl.open(ctx, mLink.getText().toString());
                }catch (Exception e) {
                    App.echo("没有支持唤醒的应用");
                }
            }
        });
    }

    /**
     * mLink is assigned only in init, so this works only after init has run.
     */
    public void setLink(String link) {
        mLink.setText(link);
    }
}
