/*
 * Shows the bookmarks of one catalog as a list or grid, reading rows from the LitePal Bookmark
 * table by catalog in ascending position. reloadBookmarks clears the list, applies the layout
 * picked by the bookmarkSortMode setting, reattaches the click handlers and rebuilds every item
 * through addBookmarkItem. setSortMode(false) writes the on-screen order back into position before
 * reloading. handleItemClick decides how an item opens and is reused by the long-press Open
 * action. The import chain started by 导入文件 ends by calling reloadBookmarks on this view.
 */
package cn.wellalix.frame.vue

import android.content.ContentValues
import android.content.Context
import android.view.View

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.dialog.DiaVueFragment
import cn.wellalix.utils.Manager
import cn.wellalix.utils.RecordUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import app.net.icon.FileIconMapper
import d.a.page.list.BookmarkClickListener
import app.ui.AppUtils2
import org.litepal.LitePal
import cn.wellalix.utils.Pw

class BookmarkListView(context: Context, val catalogId: Int) : ListView(context) {

    /**
     * Called after handleItemClick opens a bookmark or a folder dialog, but not when a folder is
     * opened through loadUrl.
     */
    var onOpenPageListener:(() ->Unit) ?= null
    /**
     * When true and the function window is off, tapping a folder does nothing.
     */
    var dialog = false

    init {
        // The first load does not run in the constructor body; it passes through
        // runOnSingleThread2 and then runOnCurrentActivity.
        App.runOnSingleThread2{
            App.runOnCurrentActivity {
                reloadBookmarks()
            }
        }
    }

    fun setSortMode(canSort: Boolean) {
        if (canSort) {
            enableTouchButtonSort{
            }
        } else {
            // Each item gets index + 1 in the current list order. After a drag to [C, A, B], the
            // rows store 1, 2 and 3, and the position-ascending query in the reload keeps that
            // order.
            list.forEachIndexed { index, it ->
                val value = ContentValues()
                value.put("position", index + 1)// 在数据表递增
                LitePal.update(Bookmark::class.java, value, it.id.toLong())
            }
            nAdapter?.dragListener = null
            reloadBookmarks()
        }
    }

    fun addBookmarkItem(vl: Bookmark) {
        val mItem = ListItem()
        mItem.t2 = vl.type
        mItem.name = vl.name
        mItem.id = vl.id.toInt()
        mItem.url = vl.url
        mItem.t = vl.value
        // t2 takes the bookmark type. Type 15 is the folder case here and in handleItemClick, and
        // its subtitle is the folder label instead of the URL.
        mItem.msg = if (vl.type == 15)
            App.getStringRes(R.string.folder)
        else vl.url

        if (vl.img != "")
            mItem.img = vl.img
        else
            mItem.imgId = FileIconMapper.iconForType(vl.type)
        // This only appends to list; the adapter shows the item after the caller runs
        // refreshAdapter.
        list.add(mItem)
    }

    // 搜索结果逐条加入，调用方随后 refreshAdapter
    fun addBookmark(vl: Bookmark) = addBookmarkItem(vl)

    /**
     * 导出书签为 html 文件
     */
    fun echoHtml() {
        Pw(EchoHtmlCallback, "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /**
     * 从 html 文件导入书签（导入到根目录）
     */
    fun 导入文件() {
        Pw(ImportPermissionCallback(this), "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    fun reloadBookmarks() {
        clearList()
        App.runOnCurrentActivity {
            // 0: single column list, otherwise two-column grid
            val vlPadding = when(AppInfo.getInt("bookmarkSortMode",1)){
                0->{
                    setItemLayout(R.layout.item_book_1, 1)
                    0
                }else->{
                    setItemLayout(R.layout.item_book_2, 2)
                    AppUtils2.dp2px(context,3)
                }
            }
            setPadding(vlPadding,vlPadding,vlPadding,vlPadding)
            overScrollMode = View.OVER_SCROLL_NEVER
            nAdapter?.onItemClickListener = BookmarkClickListener(this)
            nAdapter?.onItemLongClickListener = BookmarkLongClickListener(this)

            val query = "catalog=?"
            val orderArg = "position asc"
            LitePal.where(query,catalogId.toString()).order(orderArg).find(Bookmark::class.java).forEachIndexed { index, vl ->
                addBookmarkItem(vl)
            }
            refreshAdapter()
        }

    }

    companion object {
        @JvmStatic
        fun handleItemClick(view: BookmarkListView, item: ListItem) {
            if (item.t2 == 15) {

                if (AppInfo.isFunctionWindowEnabled) {

                    App.runOnCurrentActivity { activity ->
                        DiaVueFragment.create("bookmark", item.id.toString()).apply {
                            showDialog(activity.supportFragmentManager, null)
                            openCallback = {
                                view.onOpenPageListener?.invoke()
                            }
                        }
                    }
                } else {
                    if (!view.dialog){
                        // Folder 42 opens as ":bookmark/42".
                        Manager.loadUrl(":bookmark/${item.id}")
                    }
                }
            } else {
                RecordUtils.openBookmark(item.id)
                view.onOpenPageListener?.invoke()
            }
        }
    }


}
