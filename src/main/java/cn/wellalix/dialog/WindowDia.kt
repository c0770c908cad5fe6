/*
 * Shows the browser's open windows as a bottom-sheet list. From the list the user can add a window
 * on the home URL, tap a row to switch to that window, or close a window with its row button or a
 * horizontal swipe. onResume rebuilds the rows from winManager.windowList each time the sheet
 * comes back. Both onResume and delItem then clear every row's selection and mark the row at
 * winManager.curPosition. Every change to the windows goes through App.withBrowser, and delItem
 * removes the same position from the list and from the browser.
 */
package cn.wellalix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.Page
import cn.wellalix.page.local.LocalPage
import cn.wellalix.page.qm.QmEditorPage
import cn.wellalix.page.qm.QrunPage
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.web.WebPage
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import app.ui.StringUtils as StrUtils
import androidx.recyclerview.widget.ItemTouchHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WindowDia : BottomSheetDialogFragment() {

    companion object {

        var defaultPosition = 0

        fun delItem(dia:WindowDia,position: Int){
            // Removes the row before the window so dataList shrinks first, and dismiss() runs once the
            // list is empty. The same position then goes to removeWindow, so list rows must line
            // up one-to-one with window indices.
            dia.mList!!.removeItem(position)
            if( dia.mList.dataList.size == 0 ){
                dia.dismiss()
            }

            App.withBrowser {

                it.removeWindow( position )

                // index falls back to 0 when winManager or curPosition is null. An index of -1 or
                // one past the end selects nothing. For example, with two rows left, a curPosition
                // of 2 fails the size check and leaves every row unselected.
                var index = it.winManager?.curPosition?:0
                App.runOnUi {
                    // 刷新选中项目
                    dia.mList.list.forEach {
                        it.isSelect = false
                    }

                    if( index!=-1 && index < dia.mList.dataList.size ){
                        val item = dia.mList.getItem(index)!!
                        item.isSelect = true
                    }

                    dia.mList.refresh()
                }
            }
        }

    }

    /**
     * Assigned in onCreateView. delItem and onResume both read it, so calling either before the
     * view exists throws UninitializedPropertyAccessException.
     */
    lateinit var mList: IListView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The layout is inflated with a null parent, so the root's layout params are not resolved
        // against a container.
        val v = inflater.inflate(R.layout.dia_window, null)

        // 添加新窗口
        v.findViewById<View>(R.id.btnAdd).setOnClickListener {

            App.withBrowser {

                val url:String
                val fragment: Page

                // A home URL starting with "m:" opens a LocalPage that receives the URL under the
                // "url" argument. Any other home URL opens a WebPage. Both branches use the same
                // AppInfo.homeUrl.
                if( AppInfo.homeUrl.startsWith("m:") ){
                    url = AppInfo.homeUrl
                    fragment = LocalPage()
                    fragment.arguments = Bundle().apply {
                        putString("url",url)
                    }
                }else{
                    url = AppInfo.homeUrl
                    fragment = WebPage.newItem(url,"",0,"")
                }

                it.addPage(fragment)

                // dismiss sits inside the withBrowser block, so the sheet closes only once that
                // block has run and the page has been added.
                dismiss()
            }

        }// end 添加新窗口

        //region 目录
        mList = v.findViewById(R.id.list)
        mList.setIsAutoHideView(false)

        mList.run {

            setupLayout(
                R.layout.item_window_item
            )

            nAdapter!!.msgColor = App.getColor(R.color.msg)
            nAdapter!!.selectColor = App.getColor(R.color.select)

            nAdapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any?, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    // The sheet closes first, then the tapped row's position is passed straight to
                    // switchWindow as a window index. refreshWindow follows the switch.
                    this@WindowDia.dismiss()
                    App.withBrowser {
                        it.winManager?.switchWindow(position)
                        it.refreshWindow()
                    }
                }

            }

            nAdapter!!.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener{
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<Any?, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    when (view.id) {
                        R.id.button -> {
                            // Only the child view with id button closes a window. Other child
                            // clicks fall through the when and do nothing.
                            delItem(this@WindowDia,position)
                        }
                    }
                }
            }

            overScrollMode = View.OVER_SCROLL_NEVER

            val itemTouchCallback: ItemTouchHelper.Callback =
                object : ItemTouchHelper.Callback() {
                    override fun isItemViewSwipeEnabled(): Boolean {
                        return true
                    }

                    // Long-press drag is off and onMove only logs and returns false, so rows can
                    // never be reordered.
                    override fun isLongPressDragEnabled(): Boolean {
                        return false
                    }

                    override fun onSelectedChanged(
                        viewHolder: RecyclerView.ViewHolder?,
                        actionState: Int
                    ) {
                    }

                    override fun onMove(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder
                    ): Boolean {

                        App.log("onMove",target.adapterPosition,viewHolder.adapterPosition)

                        return false
                    }

                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                        // 左滑(4)或右滑(8)删除
                        if( direction == 4 || direction == 8 )
                            // 4 and 8 are ItemTouchHelper.LEFT and ItemTouchHelper.RIGHT. Any
                            // other direction leaves the swiped row in place without closing a
                            // window.
                            delItem(this@WindowDia,viewHolder.adapterPosition)

                    }

                    // Returns ItemTouchHelper.Callback.makeMovementFlags(0, 12), which gives no drag flags. 12 is 4 + 8, the two swipe
                    // directions onSwiped accepts.
                    override fun getMovementFlags(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder
                    ): Int {
                        // 不可拖动，仅允许左右滑动
                        return ItemTouchHelper.Callback.makeMovementFlags(0, 12)
                    }

                }

            // attachToRecyclerView takes a RecyclerView, so passing mList here requires IListView
            // to be one.
            val itemTouchHelper = ItemTouchHelper(itemTouchCallback)
            // 附加到RecyclerView上:
            itemTouchHelper.attachToRecyclerView(mList)
        }



        //endregion

        return v
    }

    /**
     * Reaches three parents above the content view to turn off fitsSystemWindows, and makes the
     * direct parent transparent. A null view or a failed cast is printed and ignored, which leaves
     * the default sheet appearance.
     */
    override fun onActivityCreated(arg0: Bundle?) {
        super.onActivityCreated(arg0)
        // 取消外层容器的 fitsSystemWindows，并设为透明背景
        try{
            (view!!.parent.parent.parent as View).fitsSystemWindows = false

            (view!!.parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
        }catch (e:Exception){
            e.printStackTrace()
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // This worker thread only waits. App.withBrowser posts the list rebuild to the UI thread;
        // the selection pass and refresh are posted with App.runOnUi.
        App.runThread {

            // The pause runs on the worker thread, so the 50 ms wait never blocks the UI thread.
            Thread.sleep(50)

            var listIds = defaultPosition

            App.withBrowser {

                // Clearing first makes each resume a full rebuild, so rows from earlier resumes
                // never pile up.
                mList.clearItems()

                var ws = it.winManager?.windowList?: arrayListOf()

                for( w in ws ){
                    // Windows whose getPage() is null add no row. When that happens, the list
                    // holds fewer rows than windowList holds windows.
                    val it = w.getPage()?:continue


                    mList.run {

                        addItem( IListItem().apply {
                            name = it.PAGE_NAME
                            msg = it.PAGE_URL
                            // The first matching branch sets the icon, and "m:home" is checked
                            // before the page type. Page types not listed here get no image.
                            if( it.PAGE_URL == "m:home" ){
                                imgId = R.mipmap.ic_home_windowdia
                            }else if( it is WebPage ){
                                // The icon URL is StrUtils.leftOf's result, or the whole PAGE_URL
                                // when that is null, with "/favicon.ico" appended.
                                img = "${ StrUtils.leftOf(it.PAGE_URL,9,"/") ?: it.PAGE_URL }/favicon.ico"
                            }else if( it is VideoPage ){
                                imgId = R.mipmap.ic_video
                            }else if( it is QrunPage ){
                                imgId = R.mipmap.qm
                                // For QrunPage the subtitle becomes "m:qm" instead of the page
                                // URL.
                                msg = "m:qm"
                            }else if( it is QmEditorPage ){
                                imgId = R.mipmap.edit
                            }
                        })

                    }

                }// end for

                // Read after the rows are added. The same -1 and size checks as in delItem decide
                // whether any row is selected.
                var index = it.winManager?.curPosition?:0
                App.runOnUi {
                    // 刷新选中项目
                    mList.list.forEach {

                        it.isSelect = false

                    }

                    if( index!=-1 && index < mList.dataList.size ){
                        val item = mList.getItem(index)!!
                        item.isSelect = true
                    }

                    // The refresh runs inside the same runOnUi block, after the selection flags
                    // are set, so the redraw shows the new selection.
                    mList.refresh()
                }

            }// App.withBrowser

        }
    }

}
