/*
 * A dialog page that lists Out.outList in an IListView; tapping a row opens a text dialog titled
 * with that row's name.
 */
package cn.nr19.mbrowser.ui.diapage.log;

import cn.nr19.browser.app.m.Out;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;

/**
 * 运行日志：列出 Out.outList，点击查看详情
 */
public class E2LogVv extends DiaPage {

    private IListView mList;

    @Override
    public void onStart() {
        mList = new IListView(ctx);
        mList.inin(R.layout.item_i_auto_height);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            ItemList item = mList.get(position);
            // A null msg becomes empty, and t is added after a blank line: msg "a" with t "b"
            // gives "a\n\nb".
            String text = item.msg == null ? "" : item.msg;
            if (item.t != null) text = text + "\n\n" + item.t;
            JenDia.text(ctx, item.name, text, "确定", null, null);
        });
        mList.setList(Out.outList);
        addView("MLOG", mList, 0);
    }
}
