/*
 * Lists up to 500 of the newest HistorySql rows in a single page and inserts a date header row
 * (styleType 1) wherever the day changes, except for entries from the day the dialog was created.
 * Clicking an entry opens it through RecordUtils.openHistory and closes the dialog; a long press
 * can open it, delete it or clear all history. Entries are filled by load, which show posts to the
 * UI thread.
 */
package cn.nr19.mbrowser.view.diapage.record;

import android.view.View;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.f.FListView;
import cn.nr19.u.view_list.i.IListItem;

import org.litepal.LitePal;

public class HistoryDialog extends DiaPage {

    private FListView mList;
    /**
     * Set once, when the dialog object is created, with the full year-month-day pattern; entries
     * from that day get no header.
     */
    private String curDate = Fun.时间_时间戳到日期文本(
            System.currentTimeMillis(),
            "yyyy年MM月dd日",
            false
    );
    /**
     * Day (with year) of the last header added, so each date gets only one header per run of entries.
     */
    private String curTimeName = "";

    @Override
    public void onStart() {

        mList = new FListView(ctx);
        mList.inin(
                R.layout.item_i2,
                R.layout.item_time
        );
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Header rows ignore clicks.
            if (mList.get(position).styleType == 1) return;
            openItem(mList.get(position));
        });

        mList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {

            // The menu has four labels but only indexes 0 to 2 have a case, so choosing 取消 does
            // nothing.
            DiaTools.redio_mini(
                    ctx,
                    mList.nDownPositionX,UView.getY(view),
                    index -> {

                        IListItem item = mList.get(position);
                        switch (index) {
                            case 0:
                            {
                                openItem(item);
                                break;
                            }
                            case 1:
                            {
                                LitePal.delete(HistorySql.class,item.id);
                                mList.delItem(position);
                                break;
                            }
                            case 2:
                            {
                                // Deletes every history row in the database, not only the 500 that
                                // are shown.
                                LitePal.deleteAll(HistorySql.class);
                                mList.clear();
                                break;
                            }
                        }
                    },
                    new String[]{
                            "打开","删除记录","清空记录","取消"
                    }
            );

            return true;
        });

        addView("历史",mList,0);
    }


    private void openItem(IListItem item){
        RecordUtils.openHistory(item.id);

        dismiss();
    }


    public void load() {

        // Newest first, capped at 500 rows.
        for (HistorySql sql: LitePal.order("time desc").limit(500).find(HistorySql.class)) {
            IListItem item = new IListItem(sql.getName());
            item.msg = sql.getUrl();
            item.id = sql.getId();
            item.url = sql.getUrl();
            item.type2 = sql.getType();
            item.styleType = 0;

            // The header label uses only month and day, but the comparison uses the pattern with
            // the year, so the same date in different years still gets separate headers.
            String ms = Fun.时间_时间戳到日期文本(sql.getTime(),"MM月dd日",false);
            String day = Fun.时间_时间戳到日期文本(sql.getTime(),"yyyy年MM月dd日",false);
            // Example: entries from today, today, yesterday, yesterday add no header for the two
            // from today and one header before the first from yesterday.
            if (!day.equals(curTimeName) && !day.equals(curDate)) {
                curTimeName = day;
                IListItem i = new IListItem();
                i.styleType = 1;
                i.name = ms;
                mList.add(i);
            }

            switch (item.type2) {
                case 2:
                    item.imgId = R.mipmap.ic_browser;
                    break;
                case 8:
                    item.imgId = R.mipmap.ic_video;
                    break;
                case 9:
                case 10:
                case 11:
                    item.imgId = R.mipmap.ic_menu_read;
                    break;
                default:
                    item.imgId = R.mipmap.ic_e2;
                    break;
            }

            mList.getList().add(item);
        }

        // The list is refreshed once, after all rows and headers are added.
        mList.re();
    }

    @Override
    public void show() {
        super.show();
        ctx.runOnUiThread(this::load);
    }
}
