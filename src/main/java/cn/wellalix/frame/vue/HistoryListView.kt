/*
 * Shows up to 500 browsing-history records from HistorySql, newest first, as a list. Rows are
 * built on a single background thread and added to the adapter on the browser activity. Each
 * record becomes a style 0 row. Each earlier day gets a style 1 date header before its first row,
 * and today's rows get none. A tap, or the first long-press option, opens the record and then
 * fires onOpenNewPageListener. The long-press menu can also delete one record, delete all history,
 * copy the URL, or start adding the entry to the home page.
 */
package cn.wellalix.frame.vue

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.net.icon.FileIconMapper
import app.ui.AppUtils2
import list.adapter.DownPositionListener
import list.adapter.ListRecyclerView
import list.adapter.StyleAdapter
import cn.wellalix.config.App
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.utils.EditItemAction
import cn.wellalix.utils.RecordUtils
import cn.wellalix.utils.RedioMini
import cn.wellalix.widget.listview.utils.ILinearLayoutManager
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.f.ClearListAction
import cn.nr19.u.view.list.i.IListItem
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter

class HistoryListView(context: Context): ListRecyclerView(context) {
    /**
     * Called after a record is opened; when null, opening does nothing more.
     */
    var onOpenNewPageListener:(()->Unit)? = null;
    // 今天的日期，今天的记录不加日期标题
    private val todayTitle: String = AppUtils2.formatTime(System.currentTimeMillis(), "yyyy年MM月dd日", false)
    /**
     * Day key of the last header added while building rows. Records of the same day share one
     * header.
     */
    private var lastDateTitle: String = "";

    init {
        styleAdapter = StyleAdapter(items,R.layout.item_i2, R.layout.item_time);
        overScrollMode = View.OVER_SCROLL_NEVER;
        setAdapter(styleAdapter);
        layoutManager = ILinearLayoutManager(context)

        addOnItemTouchListener(DownPositionListener(this))
        overScrollMode = View.OVER_SCROLL_NEVER;

        // Taps on header rows (styleType 1) are ignored, and so are taps where no item exists at
        // the position.
        nAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            getItemAt(position)?.let { if (it.styleType != 1) handleItemClick(this@HistoryListView,it) }
        }

        nAdapter!!.onItemLongClickListener =
                BaseQuickAdapter.OnItemLongClickListener { baseQuickAdapter, view, position ->

                    val item = getItemAt(position)?: IListItem();

                    // Receives the index of the chosen menu label, in the order the labels are
                    // added below: 0 open, 1 delete, 2 clear, 3 copy URL, 4 add to home.
                    val listener = fun(id:Int){
                        when(id){
                            0 -> {
                                handleItemClick(this@HistoryListView,item)
                            }
                            1 -> {
                                LitePal.delete(HistorySql::class.java,item.id.toLong())

                                // The VideoSql row linked to this history id loses its history
                                // link. It is deleted when bookmarkRecord is 0 or the count finds
                                // no row with that bookmarkRecord; otherwise it is saved with
                                // historyRecord 0.
                                val sql = LitePal.where("historyRecord=" + item.id.toString()).findFirst(VideoSql::class.java)
                                if (sql != null) {
                                    sql.historyRecord = 0;
                                    if(sql.bookmarkRecord == 0L || LitePal.where("bookmarkRecord=" + sql.bookmarkRecord).count(VideoSql::class.java) == 0){
                                        sql.delete();
                                    }else sql.save();
                                }
                                // 更新UI
                                if(items.size > position && position != -1){
                                    // The bounds check skips removal when the position is -1 or no
                                    // longer in the list. The whole adapter is then refreshed.
                                    items.removeAt(position);
                                    styleAdapter!!.notifyDataSetChanged();
                                }
                            }
                            2 -> {
                                // Deletes every history record, then the VideoSql rows whose
                                // bookmarkRecord is 0, before clearing the rows.
                                LitePal.deleteAll(HistorySql::class.java);
                                LitePal.deleteAll(VideoSql::class.java,"bookmarkRecord=0")// 删除历史key多余的数据
                                items.clear();
                                App.runOnBrowserActivity(ClearListAction(this@HistoryListView))
                            }
                            3 -> {
                                val url = item.url
                                try{
                                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = url?: ""
                                }catch (e: Exception){
                                    // A clipboard failure is only logged, and the success toast is
                                    // still shown.
                                    e.printStackTrace()
                                }
                                App.toast(App.getStringRes(R.string.tipsCopyComplete))
                            }
                            4 -> {
                                // Null name, URL or icon become blank fields. The toast runs from
                                // the edit action's callback.
                                val sql = HomeItemSql().add();
                                sql.name = item.name ?: ""
                                sql.url = item.url ?: ""
                                sql.icon = item.img ?: ""
                                App.runOnBrowserActivity(EditItemAction(App.getStringRes(R.string.add2home), sql, {
                                    App.toast(App.getStringRes(R.string.tips_addcomplete))
                                }));
                            }
                        }


                    }

                    val list = ArrayList<String>();
                    list.add(App.getStringRes(R.string.open))
                    list.add(App.getStringRes(R.string.delete))
                    // 一键清空按钮
                    list.add(App.getStringRes(R.string.clear))
                    list.add(App.getStringRes(R.string.name_copy_url))
                    list.add(App.getStringRes(R.string.add2home))
                    // The menu is placed at the last touch-down X recorded by DownPositionListener
                    // and at the pressed view's Y.
                    App.runOnCurrentActivity(RedioMini(list, listener, null, 120, nDownPositionX, UView.getY(view)));

                    // Returning true consumes the long press.
                    true
                }

        App.runOnSingleThread{
            // Sorting by time descending keeps each day's records together, so each day gets only
            // one header.
            val list = LitePal.select("id","url","type","time","name").order("time desc").limit(500).find(HistorySql::class.java);

            val newItems = ArrayList<IListItem>()
            list.forEach { it ->
                val item = IListItem(it.name);
                item.msg = it.url
                item.id = it.id
                item.url = it.url
                item.type2 = it.type
                item.styleType = 0;
                // 设置icon
                item.imgId = FileIconMapper.iconForType(item.type2)
                // 增加标题
                val tTile = AppUtils2.formatTime(it.time,"MM月dd日", false);
                val dayKey = AppUtils2.formatTime(it.time,"yyyy年MM月dd日", false);
                // Example: records from today, today, yesterday, yesterday and three days ago give
                // no header for today. One header goes before the first of yesterday's rows and
                // one before the row from three days ago. The key includes the year, but the
                // header shows only month and day.
                if(dayKey != lastDateTitle && dayKey != todayTitle){
                    lastDateTitle = dayKey;
                    val titem = IListItem();
                    titem.styleType = 1;
                    titem.name = tTile; // 增加日期标题
                    newItems.add(titem);
                }
                // Names longer than 50 characters are cut to 50 and get "..." added, so 60
                // characters become 53.
                if((item.name?.length ?: 0)> 50){
                    item.name = item.name?.substring(0,50) + "..."
                }
                newItems.add(item);
            }

            // The batch is added in one step on the browser activity once every row is built.
            App.runOnBrowserActivity{
                items.addAll(newItems)
                styleAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * 清空列表 (rows only; the records are deleted by the caller)
     */
    fun clear(){
        // Rows are removed at once on the caller's thread, and the list refresh runs on the
        // browser activity.
        items.clear()
        App.runOnBrowserActivity(ClearListAction(this))
    }

    private fun handleItemClick(view: HistoryListView, item:IListItem,){
        // Opens by record id only; the row's URL is not used here.
        RecordUtils.openHistory(item.id);
        view.onOpenNewPageListener?.invoke()
    }
}
