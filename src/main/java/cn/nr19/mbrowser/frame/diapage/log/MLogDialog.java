/*
 * Shows the shared Out.outList in a scrolling dialog titled MLOG. Tapping an entry opens an
 * MLogInfoDialog with its fields, and the header's add button becomes a clear button.
 */
package cn.nr19.mbrowser.frame.diapage.log;

import android.view.View;

import cn.nr19.mbrowser.R;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.utils.android.UView;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;

public class MLogDialog extends DiaPage3 {

    private IListView mList;

    @Override
    protected void init() {
        super.init();

        mList = new IListView(ctx);
        mList.inin(R.layout.item_i_auto_height);
        mList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            ItemList item = mList.get(position);
            new MLogInfoDialog().show(item.name,item.msg,item.msg2,item.t);
        });

        //显示清空按钮
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        UView.getImageView(mView,R.id.add).setImageResource(R.mipmap.ic_clear);

        //按钮事件
        mView.findViewById(R.id.add).setOnClickListener(view -> {
            // Both are emptied so the view and the shared log agree; the next opening reloads from
            // Out.outList.
            mList.clear();
            Out.outList.clear();
        });

        //设置标题
        setName("MLOG");

        //设置内容
        setView(mList);

        mList.setList(Out.outList);
        // Jumps to the last entry. With zero or one entry there is nothing to scroll.
        if (mList.size() > 1)
            mList.scrollToPosition(mList.size() - 1);

    }
}
