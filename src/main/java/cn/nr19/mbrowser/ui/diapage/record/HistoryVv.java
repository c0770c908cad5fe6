/*
 * Shows browsing history as one list page in a dialog, newest first, with date header rows between
 * days. onStart builds the list and its click and long-press handlers, and show() fills it through
 * load(), which reads at most 600 HistorySql rows ordered by time. Header rows carry styleType 1
 * and ignore clicks. Opening an entry passes its id to RecordUtils and dismisses the dialog.
 */
package cn.nr19.mbrowser.ui.diapage.record;

import android.view.View;

import cn.m.cn.Fun;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.f.FListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.utils.android.UView;

import java.util.List;

import org.litepal.LitePal;

public class HistoryVv extends DiaPage {

    private FListView mList;

    /**
     * Fixed when the page is constructed; entries on this date get no header row.
     */
    private String curDate = Fun.时间_时间戳到日期文本(System.currentTimeMillis(),"yyyy年MM月dd日",false);
    /**
     * The day of the last header emitted; it is a field, so it keeps its value between calls to
     * load().
     */
    private String curTimeName = "";


    @Override
    public void onStart() {

        mList = new FListView(ctx);
        mList.inin(R.layout.item_i2, R.layout.item_time);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Date header rows are not openable.
            if (mList.get(position).styleType == 1) return;
            openItem(mList.get(position));
        });
        mList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Choices: 0 opens, 1 deletes this row, 2 clears all history; 3 cancels and does
            // nothing.
            DiaTools.redio_mini(ctx, mList.nDownPositionX,UView.getY(view), (ftag)->{
                ItemList item = mList.get(position);
                if(ftag == 0){
                    openItem(item);
                }else if(ftag == 1){
                    LitePal.delete(HistorySql.class,item.id);
                    mList.delItem(position);
                }else if(ftag == 2){
                    // The delete has no condition, so it removes every history row, not only the
                    // 600 shown.
                    LitePal.deleteAll(HistorySql.class);
                    mList.clear();
                }
            },new String[]{"打开","删除记录","清空记录","取消"});
            return true;
        });
        addView("历史", mList, 0);
    }

    private void openItem(ItemList item){
        RecordUtils.openHistory(item.id);
        mDia.dismiss();
    }

    public void load(){
        List<HistorySql> sqls = LitePal.order("time desc").limit(600).find(HistorySql.class);

        for(HistorySql i : sqls){
            ItemList item = new ItemList(i.getName());
            item.msg = i.getUrl();
            item.id = i.getId();
            item.url = i.getUrl();
            item.type2 = i.getType();
            item.styleType = 0;

            // insert a date header before the first entry of each day other than today
            String tName = Fun.时间_时间戳到日期文本(i.getTime(),"MM月dd日",false);
            String tDay = Fun.时间_时间戳到日期文本(i.getTime(),"yyyy年MM月dd日",false);
            // A header is added when the day changes and is not today: for rows from today,
            // yesterday, yesterday, only the first of yesterday's rows gets one, because
            // curTimeName then matches the second.
            if(!tDay.equals(curTimeName) && !tDay.equals(curDate)){
                curTimeName = tDay;
                ItemList time = new ItemList();
                time.styleType = 1;
                time.name = tName;
                mList.add(time);
            }
            switch (item.type2){
                case 8:
                    item.imgId = R.mipmap.ic_video;
                    break;
                case 9:
                case 10:
                case 11:
                    item.imgId = R.mipmap.ic_menu_read;
                    break;
                case 2:
                    item.imgId = R.mipmap.ic_browser;
                    break;
                default:
                    item.imgId = R.mipmap.ic_e2;
                    break;
            }
            mList.getList().add(item);
        }
        mList.re();
    }

    @Override
    public void show() {
        super.show();
        // load() runs only when pageSize() reports exactly one page.
        if(pageSize() == 1){
            ctx.runOnUiThread(this::load);
        }

    }
}
