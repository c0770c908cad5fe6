/*
 * Shows up to 500 recent history records, newest first, as a list in which a date header row
 * appears before each run of records from an earlier day. Records are read from the database on a
 * worker thread and built into list items there; the items are then handed to the UI thread in one
 * batch. A tap on a record row opens that record. A long press opens a menu to open, delete, clear
 * all, copy the URL or add the record to the home items. Deleting or clearing also updates the
 * linked VideoSql rows.
 */
package cn.wellalix.frame.view

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RecordUtils
import cn.wellalix.widget.listview.utils.ILinearLayoutManager
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.f.FListView
import cn.nr19.u.view.list.i.IListItem
import app.net.icon.FileIconMapper
import cn.nr19.u.utils.Fun
import lib.common.core.view.list.adapter.DItemListener
import cn.nr19.u.view.list.f.FListAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import org.litepal.LitePal

class HistoryView(context: Context) : FListView(context) {

    /**
     * Computed once per view; the pattern includes the year, so the same day in another year does
     * not count as today.
     */
    private val currentDate = Fun.time2String(System.currentTimeMillis(), "yyyy年MM月dd日", false)
    /**
     * Day key of the most recent header added. It is written by the loading loop on the worker
     * thread, so a header is added only when the day changes.
     */
    private var lastDate = ""
    /**
     * Invoked after a history record is opened, whether from a tap or from the long-press menu.
     */
    var onOpenNewPageListener:(()->Unit)?=null
    companion object{
        /**
         * 打开历史记录
         */
        fun openItem(historyView: HistoryView,item: IListItem){
            // Opens the record by its database id; the listener fires after the open call.
            RecordUtils.openHistory(item.id)
            historyView.onOpenNewPageListener?.invoke()
        }
    }
    init {
        // Registers two layouts over the shared list; rows built below use styleType 0 for records
        // and 1 for date headers.
        nAdapter = FListAdapter(list, *intArrayOf(R.layout.item_i2, R.layout.item_time))
        overScrollMode = View.OVER_SCROLL_NEVER
        adapter = nAdapter
        layoutManager = ILinearLayoutManager(context)
        addOnItemTouchListener(DItemListener(this))

        overScrollMode = OVER_SCROLL_NEVER

        nAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = getItem(position)
            // Header rows (styleType 1) are not opened on tap.
            if(item != null && item.styleType != 1) {
                openItem(this,item)
            }
        }

        //长按
        nAdapter!!.onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener { adapter, view, position ->
            val item = getItem(position) ?: IListItem()
            // The menu appears at the touch X and the row's Y. The index passed to the callback
            // follows the order of the labels given below.
            DiaUtils.redio_mini(nDownPositionX, UView.getY(view), {
                        when (it) {
                            //打开
                            0 -> {
                                openItem(this,item)
                            }
                            1 -> {
                                // Removes the history row first, then unlinks any video that
                                // pointed to it.
                                LitePal.delete(HistorySql::class.java, item.id.toLong())
                                val videoSql = LitePal.where("historyRecord=${item.id}").findFirst(VideoSql::class.java)
                                videoSql?.apply {
                                    this.historyRecord = 0
                                    // The video is kept, with its history link cleared, only when
                                    // it has a nonzero bookmarkRecord and at least one VideoSql
                                    // row with that value exists. Otherwise the video is deleted.
                                    if (this.bookmarkRecord != 0L && LitePal.where("bookmarkRecord=${this.bookmarkRecord}").count(VideoSql::class.java) != 0) {
                                        save()
                                    } else {
                                        delete()
                                    }
                                }
                                // Removes the row from the screen only when the position is inside
                                // the list.
                                if(this.list.size>position&&position!=-1) {
                                    this.list.removeAt(position)
                                    nAdapter!!.notifyDataSetChanged()
                                }
                            }
                            2 -> {
                                //清空历史 与清空非收藏视频
                                LitePal.deleteAll(HistorySql::class.java)
                                // Clearing keeps videos that have a nonzero bookmarkRecord.
                                LitePal.deleteAll(VideoSql::class.java,"bookmarkRecord=0")
                                this.clearList()
                            }
                            3->{
                                val url = item.url
                                try {
                                    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    // A null URL copies an empty string.
                                    cmb.text = url ?: ""
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // The toast is shown even if the copy threw.
                                App.toast(App.getString(R.string.tips_copycomplete))
                            }
                            4-> {
                                // Missing name, URL or image fall back to empty strings before the
                                // edit dialog opens.
                                val homeItemSql=HomeItemSql().add()
                                homeItemSql.name = item.name?:""
                                homeItemSql.url = item.url?:""
                                homeItemSql.icon =item.img?:""
                                AppUtils.edit首页项目(App.getString(R.string.add2home),homeItemSql) {
                                    App.toast(App.getString(R.string.tips_addcomplete))
                                }
                            }
                        }
                    },
                    App.getString(R.string.open),
                    App.getString(R.string.delete),
                    App.getString(R.string.clear),
                    App.getString(R.string.name_copy_url),
                    App.getString(R.string.add2home)
            )

            // Returning true consumes the long press.
            true
        }
        //获取最近历史记录
        App.runThread {
            // Only the columns used below are loaded. The newest-first order is what lets each
            // header precede its day's records.
            val aggregate = LitePal.select("id", "url", "type", "time", "name").order("time desc").limit(500).find(HistorySql::class.java)
            val newItems = ArrayList<IListItem>()

            for (e in aggregate) {
                val item = IListItem(e.name)
                item.msg = e.url
                item.id  = e.id
                item.url = e.url
                item.type2 = e.type
                item.styleType = 0
                item.imgId = FileIconMapper.iconForType(item.type2)

                val date = Fun.time2String(e.time, "MM月dd日", false)
                val dayKey = Fun.time2String(e.time, "yyyy年MM月dd日", false)

                // Today gets no header. Example, with records from today, then two from yesterday:
                // the first yesterday record adds one header, the second matches lastDate and adds
                // none.
                if(dayKey!=lastDate&&dayKey!=currentDate) {
                    this@HistoryView.lastDate = dayKey
                    val time = IListItem()
                    time.styleType = 1
                    time.name = date
                    newItems.add(time)
                }

                //标题过长时截断
                item.name?.apply {
                    // A 60-character title becomes its first 50 characters plus "...", which is 53
                    // in all.
                    if(length>50){
                        item.name = substring(0,50)+"..."
                    }
                }

                newItems.add(item)
            }

            // Items are collected on the worker thread, then added to the list and the adapter
            // notified once, on the UI thread, after the loop.
            App.runWithActivity {
                // The list is changed only on the UI thread, and the adapter is notified once for
                // the whole batch.
                list.addAll(newItems)
                nAdapter!!.notifyDataSetChanged()
            }
        }
    }
}
