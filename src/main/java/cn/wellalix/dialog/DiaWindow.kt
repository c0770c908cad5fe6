/*
 * Shows the browser's open windows as a bottom-sheet list. Tapping a row switches to that window,
 * swiping it either way or pressing its button closes it, and a button opens a new window at the
 * home URL. onResume rebuilds the rows from the frame's windows and records in rowWindows which
 * window each row stands for, because windows without a current page get no row. Clicks, deletes
 * and selection all translate row positions through rowWindows, and delItem keeps that record in
 * step with the list as rows are removed.
 */
package cn.wellalix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.browser.addWindow
import app.ui.substringBeforeFrom
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.local.LocalPage
import cn.wellalix.page.qm.QmEditorPage
import cn.wellalix.page.qm.QrunPage
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import androidx.recyclerview.widget.ItemTouchHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DiaWindow: BottomSheetDialogFragment() {
    /**
     * Assigned in onCreateView; the listeners, delItem and onResume all read it, so none of them
     * may run before the view is created.
     */
    lateinit var mList:ListView
    // Window index for each list row, in row order.
    private val rowWindows = ArrayList<Int>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dia_window,null)
        v.findViewById<View>(R.id.btnAdd).setOnClickListener {
            App.runOnBrowserActivity {
                // A home URL with the m: scheme opens as a local page and any other as a web page;
                // the dialog closes once the window is added.
                AppInfo.homeUrl.let { url ->
                    val page = if(url.startsWith("m:"))LocalPage.createWithUrl(url)
                    else WebPage.newItem(url,"",0,"")

                    it.addWindow(page)
                    dismiss()
                }
            }
        }
        mList = v.findViewById(R.id.list)
        mList.setItemLayout(R.layout.item_window_item)
        mList.nAdapter?.enableCheck = false
        mList.nAdapter!!.msgColor = App.getColor(R.color.msg)
        mList.nAdapter!!.selectColor = App.getColor(R.color.select)
        mList.nAdapter?.msgTint = App.getColor(R.color.msg)
        mList.nAdapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                dismiss()
                App.runOnBrowserActivity {
                    // The row position is mapped to its window index, since rows skip windows with
                    // no current page; e.g. rows for windows [0,2] send row 1 to window 2.
                    it.frame?.selectWindow(rowWindows[i])
                    it.updateHomeState()
                }
            }
        }
        mList.nAdapter!!.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Only the row's button child deletes; clicks on other child views are ignored.
                if(view.id == R.id.button){
                    delItem(i)
                }
            }
        }
        mList.overScrollMode = View.OVER_SCROLL_NEVER
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun isItemViewSwipeEnabled(): Boolean {
                return true
            }

            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // No drag directions; swipe flags 12 are LEFT (4) plus RIGHT (8), so rows can be
                // swiped either way.
                return ItemTouchHelper.Callback.makeMovementFlags(0, 12)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                // 4 and 8 are the LEFT and RIGHT directions allowed above, so any completed swipe
                // closes that row's window.
                if(i == 4 || i == 8){
                    delItem(viewHolder.adapterPosition)
                }
            }
        })
        itemTouchHelper.attachToRecyclerView(mList)
        return v
    }

    private fun delItem(i:Int){
        // The tab is found through the row's recorded window index, since some windows have no
        // row.
        mList.list.removeAt(i)
        // Recorded indexes above the closed window are lowered by one, treating later windows as
        // moving down a place once it closes; e.g. [0,2,3] minus row 1 (window 2) gives [0,3],
        // then [0,2].
        val window = rowWindows.removeAt(i)
        for (n in rowWindows.indices) if (rowWindows[n] > window) rowWindows[n]--
        mList.refreshAdapter()
        // The sheet closes when the last row goes, but the tab below is still closed.
        if(mList.getListSize() == 0){
            dismiss()
        }
        App.runOnBrowserActivity {
            it.closeTab(window)
            // A missing frame counts as window 0; -1 and a window without a row select nothing.
            val curIndex = it.frame?.curIndex?:0
            // Selection is redone from the window index read after the close.
            App.runOnCurrentActivity {
                mList.list.forEach {
                    it.isSelected = false
                }
                val row = rowWindows.indexOf(curIndex)
                if(row != -1){
                    mList.getItem(row)!!.isSelected = true
                }
                mList.refreshAdapter()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pass window insets through unchanged on the dialog's view and all of its parents
        try {
            var view = view
            while (view != null) {
                // Each listener returns the insets untouched. The walk stops at a null parent, or
                // when a parent that is not a View makes the cast throw, which the catch absorbs.
                view.setOnApplyWindowInsetsListener { v, insets ->
                    insets
                }
                view = view.parent as View?
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Waits 50 ms on App's single-thread runner, then does the rebuild on the browser
        // activity.
        App.runOnSingleThread2 {
            Thread.sleep(50)
            App.runOnBrowserActivity {
                // The list and rowWindows are cleared together so that row i and rowWindows[i]
                // stay paired.
                mList.clearList()
                rowWindows.clear()
                // With no frame, the list stays empty.
                val pages = it.frame?.windows?: ArrayList()

                pages.forEachIndexed { index, window ->
                    window.getCurrentPage()?.let { page ->
                        val item = ListItem()
                        // A window with no current page gets no row and no rowWindows entry; e.g.
                        // windows 0, 1 and 2 with window 1 empty give rowWindows [0,2]. The title
                        // prefers the page keyword when it is not empty.
                        item.name = if (page.PAGE_KEYWORD.isNotEmpty()) page.PAGE_KEYWORD else page.PAGE_NAME
                        item.msg = page.PAGE_URL
                        // The home URL gets the home icon. A web page gets a favicon URL built
                        // from its address, using the whole URL as the base when the helper
                        // returns null. The other listed page types get fixed icons.
                        if (page.PAGE_URL == "m:home") {
                            item.imgId = R.mipmap.ic_home_windowdia
                        } else if (page is WebPage) {
                            // favicon at the root of the page's site
                            item.img = (substringBeforeFrom(page.PAGE_URL, 9, "/") ?: page.PAGE_URL) + "/favicon.ico"
                        } else if (page is VideoPage) {
                            item.imgId = R.mipmap.ic_video
                        } else if (page is QrunPage) {
                            item.imgId = R.mipmap.qm
                            // Script-run pages show m:qm instead of their own URL.
                            item.msg = "m:qm"
                        } else if (page is QmEditorPage) {
                            item.imgId = R.mipmap.edit
                        }
                        rowWindows.add(index)
                        mList.addItem(item)
                    }
                }
                // E.g. rowWindows [0,2] with current window 2 selects row 1; a current window that
                // has no row leaves nothing selected.
                val curIndex = it.frame?.curIndex?:0
                App.runOnCurrentActivity {
                    mList.list.forEach {
                        it.isSelected = false
                    }
                    val row = rowWindows.indexOf(curIndex)
                    if(row != -1){
                        mList.getItem(row)!!.isSelected = true
                    }
                    mList.refreshAdapter()
                }
            }
        }
    }
}
