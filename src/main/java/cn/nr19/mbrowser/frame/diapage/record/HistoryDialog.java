/*
 * Shows browsing history as a single tab whose list mixes entry rows with date header rows, newest
 * first. onStart builds the list with an entry layout and a header layout and wires the click and
 * long-press actions. show then runs load on the UI thread, which reads the latest 500 HistorySql
 * rows and inserts a header whenever the day changes. Header rows are marked by styleType 1 and
 * entries by 0, and the click handler checks that mark.
 */
package cn.nr19.mbrowser.frame.diapage.record;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.f.FListView;
import cn.nr19.u.view_list.i.IListItem;

import java.util.List;

import org.litepal.LitePal;

public class HistoryDialog extends DiaPage {

    private FListView mList;
    /**
     * Today's date, with year, is taken once when the dialog object is created; entries from this
     * day get no header.
     */
    private String curDate = Fun.时间_时间戳到日期文本(System.currentTimeMillis(),"yyyy年MM月dd日",false);
    /**
     * Day (with year) of the last header inserted, used to detect when the date changes.
     */
    private String curTimeName = "";

    @Override
    public void onStart() {
        App.log("histor onstart");
        mList = new FListView(ctx);
        mList.inin(R.layout.item_i2,R.layout.item_time);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList.nAdapter.setOnItemClickListener((a,v,p) -> {
            // Header rows (styleType 1) are not opened on click.
            if (mList.get(p).styleType == 1) return;
            openItem(mList.get(p));
        });
        mList.nAdapter.setOnItemLongClickListener((a,v,p) -> {
            DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(v), i -> {
                IListItem get = mList.get(p);
                switch (i) {
                    case 0: // 打开
                        openItem(get);
                        break;
                    case 1: //删除
                        // Deletes one record by id and removes only that row, while option 2
                        // deletes every history row in the table, not just the 500 shown.
                        LitePal.delete(HistorySql.class,get.id);
                        mList.delItem(p);
                        break;
                    case 2://清空
                        LitePal.deleteAll(HistorySql.class);
                        mList.clear();
                        break;
                }
            },"打开","删除记录","清空记录","取消");
            return true;
        });
        addView("历史",mList,0);
    }

    private void openItem(IListItem get) {
        RecordUtils.openHistory(get.id);
        dismiss();
    }

    public void load() {
        // Newest first and capped at 500 rows, so older history stays in the table but is not
        // listed.
        List<HistorySql> findAll = LitePal.order("time desc").limit(500).find(HistorySql.class);
        for (HistorySql item : findAll) {
            IListItem list = new IListItem(item.getName());
            list.msg = item.getUrl();
            list.id = item.getId();
            list.url = item.getUrl();
            list.type2 = item.getType();
            list.styleType = 0;
            switch (list.type2) {
                case 2:
                    list.imgId = R.mipmap.ic_browser;
                    break;
                case 9:
                case 10:
                case 11:
                    list.imgId = R.mipmap.ic_menu_read;
                    break;
                case 8:
                    list.imgId = R.mipmap.ic_video;
                    break;
                default:
                    list.imgId = R.mipmap.ic_e2;
                    break;
            }
            // Header texts carry no year; days are compared with the year, so the same month and
            // day in different years get headers of their own.
            String dateText = Fun.时间_时间戳到日期文本(item.getTime(),"MM月dd日",false);
            String dayText = Fun.时间_时间戳到日期文本(item.getTime(),"yyyy年MM月dd日",false);
            // 日期变化且不是今天时插入日期标题
            if(!dayText.equals(curTimeName) && !dayText.equals(curDate)) {
                // Example, starting today: two rows from today, then two from yesterday, then one
                // from three days earlier give no header for today's rows, one header before the
                // first yesterday row, and one before the older row.
                IListItem time = new IListItem();
                time.styleType = 1;
                curTimeName = dayText;
                time.name = dateText;
                mList.add(time);
            }
            mList.getList().add(list);
        }
        // Entries go straight into the backing list after any header, and the list is redrawn once
        // after the loop.
        mList.re();
    }

    @Override
    public void show() {
        super.show();
        ctx.runOnUiThread(() -> {
            load();
        });
    }
}
