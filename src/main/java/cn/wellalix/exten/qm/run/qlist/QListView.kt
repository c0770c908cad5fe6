/*
 * A RecyclerView holding a list of QListItem, passed to its adapter and guarded by a read-write
 * lock, with one tracked selected position. setupLayout chooses a grid or staggered layout and
 * sizes items from a QmList. setSelected and clearItems change items under the lock, then schedule
 * adapter notifications through post or App.runOnCurrentActivity, which take the write lock again.
 * Errors from attaching and removing detached child views are printed instead of thrown.
 */
package cn.wellalix.exten.qm.run.qlist

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppUtils2 as DisplayUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.exten.qm.mou.list.list.QmList
import app.qm.view.touch.ListItemAdapter as QListAdapter
import app.qm.view.touch.ListTouchListener
import cn.wellalix.widget.listview.utils.IStaggeredGridLayoutManager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.IGridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import java.util.concurrent.locks.ReentrantReadWriteLock

class QListView(context: Context): RecyclerView(context) {
    var nDownPositionX = 0f
    var nDownPositionY = 0f
    /**
     * Index into items of the selected entry; set to -1 when single selection was cleared and the
     * new position was out of range.
     */
    var curSelectPosition = 0
    /**
     * When true, setSelected unmarks every item instead of only the previous one, and leaves
     * curSelectPosition untouched.
     */
    var nSelectN = false
    /**
     * Reads of items take the read lock, while clearing and adapter notifications take the write
     * lock. A thread holding the read lock blocks if it asks for the write lock, so write work is
     * scheduled for later.
     */
    val rwLock = ReentrantReadWriteLock()
    val writeLock = rwLock.writeLock()
    val readLock = rwLock.readLock()
    var items:MutableList<QListItem> = mutableListOf()
    lateinit var nAdapter: QListAdapter
    init {
        init()
    }
    private fun init(){
        //关闭滑动到顶部和底部的回弹
        overScrollMode = View.OVER_SCROLL_NEVER
        // A fresh list is made before the adapter is built, so the adapter is constructed with
        // this list.
        items = mutableListOf()
        nAdapter = QListAdapter(items)
        initAdapter()
    }

    fun initAdapter(){
        // Starts with zero padding; setupLayout adds horizontal padding for multi-column layouts.
        setPadding(0,0,0,0)
        //竟然需要取消动画
        (itemAnimator as? SimpleItemAnimator)?.run {
            // With change animations off, notifyItemChanged redraws a row in place instead of
            // animating it.
            supportsChangeAnimations = false
        }
        adapter = nAdapter
        // The empty view shows "loading" while there are no items.
        nAdapter.setEmptyView((View.inflate(context, R.layout.page_error, null) as TextView)
            .apply {
                setText("loading")
            })
        with(ListTouchListener(this)){
            this@QListView.addOnItemTouchListener(this)
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(listener: OnTouchListener) {
        super.setOnTouchListener(listener)
        // The listener is given to the adapter as well as set on the list itself.
        nAdapter.touchListener = listener
    }

    /**
     * Unmarks the old selection, refreshes the whole adapter, then marks position and refreshes
     * its row. An out-of-range position leaves nothing newly selected.
     */
    fun setSelected(position: Int){
        try {
            readLock.lock()
            if (nSelectN){
                for (i in items.indices) {
                    items[i].setSelected(false)
                }
            }else{
                //将当前选中恢复原状
                val oldPosition = curSelectPosition
                if ( items.size > oldPosition && oldPosition >= 0){
                    items[oldPosition].setSelected(false)
                    // Posted because the refresh needs the write lock, which cannot be taken while
                    // this read lock is held.
                    post {

                        try {
                            writeLock.lock()
                            // Bounds are checked again because items may change before the posted
                            // task runs.
                            if ( oldPosition > -1 && oldPosition < items.size){
                                val layoutManager = layoutManager
                                // Adapter positions count header views; for example, item 3 with
                                // one header is adapter position 4.
                                val p = oldPosition + nAdapter.headerLayoutCount
                                /**
                                 * 在 [IGridLayoutManager] 中进行位置有效性检测后再进行刷新
                                 */
                                if(layoutManager !is IGridLayoutManager || (p <= (layoutManager.findLastVisibleItemPosition()) && p >= layoutManager.findFirstVisibleItemPosition() )){
                                    nAdapter.notifyItemChanged(p)
                                }
                            }
                        }catch (e: Exception){}finally {
                            writeLock.unlock()
                        }
                    }
                }
                // Reset even when the old index was out of range.
                curSelectPosition = -1
            }
        }finally {
            readLock.unlock()
        }
        App.runOnCurrentActivity {
            try {
                writeLock.lock()
                nAdapter.notifyDataSetChanged()
            }finally {
                writeLock.unlock()
            }
        }
        // True only when position is inside items; only then is the row refreshed.
        val selected = try {
            readLock.lock()
            if(items.size > position && position >= 0){
                items[position].setSelected(true)
                curSelectPosition = position
                true
            } else false
        } finally {
            readLock.unlock()
        }
        if(selected){
            App.runOnCurrentActivity {
                try {
                    writeLock.lock()
                    if ( position > -1 && position < items.size){
                        val layoutManager = layoutManager
                        val p = position + nAdapter.headerLayoutCount
                        /**
                         * 在 [IGridLayoutManager] 中进行位置有效性检测后再进行刷新
                         */
                        if(layoutManager !is IGridLayoutManager || (p <= (layoutManager.findLastVisibleItemPosition()) && p >= layoutManager.findFirstVisibleItemPosition() )){
                            nAdapter.notifyItemChanged(p)
                        }
                    }
                }catch (e: Exception){}finally {
                    writeLock.unlock()
                }
            }
        }
    }


    /**
     * 清空列表
     */
    fun clearItems(){
        try {
            writeLock.lock()
            items.clear()
        } finally {
            writeLock.unlock()
        }
        App.runOnCurrentActivity {
            try {
                writeLock.lock()
                nAdapter.notifyDataSetChanged()
            }finally {
                writeLock.unlock()
            }
        }
    }
    /**
     * 设置列表布局，通常可以设置为多行，或流式布局
     */
    fun setupLayout(attr: QmList) {
        try {
            writeLock.lock()
            // A zero or negative row count falls back to one column.
            val row = if(attr.row > 0){ attr.row }else{ 1 }
            if (row > 1){
                val dp5 = DisplayUtils.dp2px(context, 5)
                setPadding(dp5,0, dp5,0)
            }
            //设置宽度比例
            nAdapter.maxWidth = (AppInfo.screenWidth/ row )
            if(attr.imgWidth != 0){
                nAdapter.fixedWidth = DisplayUtils.dp2px(context, attr.imgWidth)
            }
            if(attr.imgHeight != 0){
                nAdapter.fixedHeight = DisplayUtils.dp2px(context, attr.imgHeight)
            }
            if (attr.flow){
                nAdapter.fitWidth = true

                //1 为纵向排列
                val layoutManager = IStaggeredGridLayoutManager(row,1)
                layoutManager.setGapStrategy(0)
                setLayoutManager(layoutManager)
                // Span assignments are invalidated on every scroll state change.
                addOnScrollListener(StaggeredScrollListener(layoutManager))
                if (row>1){
                    // Subtracts 5 dp per column; for example, at 3 px per dp with row 3, 360
                    // becomes 360 − 45 = 315.
                    nAdapter.maxWidth = nAdapter.maxWidth - (DisplayUtils.dp2px(context, 5)* row)
                }
            }else{
                val layoutManager = IGridLayoutManager(context, row)
                setLayoutManager(layoutManager)
            }
            // The adapter is set again after the layout manager is replaced.
            adapter = nAdapter
        } finally {
            writeLock.unlock()
        }
    }
    /**
     * 在当前activity中清空
     */
    fun clearOnUi(){
        App.runOnCurrentActivity {
            clearItems()
        }
    }
    /**
     * Returns null for a negative or too-large position.
     */
    fun getItemAt(position: Int): QListItem?{
        try {
            readLock.lock()
            return if (position >= 0 && position < items.size) {
                items[position]
            } else {
                null
            }
        }finally {
            readLock.unlock()
        }
    }
    fun getItemCount():Int{
        // Reads the size without taking a lock; QListViewAddAction calls it while holding the
        // write lock.
        return items.size
    }


    override fun attachViewToParent(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Any exception from attaching a child is printed and not rethrown.
        try {
            super.attachViewToParent(child, index, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun removeDetachedView(child: View?, animate: Boolean) {
        try {
            super.removeDetachedView(child, animate)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
    class StaggeredScrollListener(val layoutManager: IStaggeredGridLayoutManager):RecyclerView.OnScrollListener(){
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            //滚动状态变化时通知布局管理器
            layoutManager.invalidateSpanAssignments()
        }
    }
}
