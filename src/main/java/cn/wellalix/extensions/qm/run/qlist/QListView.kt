/*
 * Shows QListItem entries through a ListItemAdapter over the private `items` list, with a
 * selection highlight and either a grid or a staggered column layout taken from a QmList. A
 * ReentrantReadWriteLock guards `items` and adapter calls. Data is changed on the calling thread,
 * and notifications are posted to the UI thread through post or App.runOnUi, where they run under
 * the write lock. Adapter positions are item indexes shifted by the adapter's headerLayoutCount.
 * setSelected clears the old selection, posts a full refresh, then marks and redraws the new row.
 */
package cn.wellalix.extensions.qm.run.qlist

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.qm.view.touch.ListItemAdapter as QListAdapter
import app.core.ext.qm.run.qlist.QTouchListener
import app.ui.AppUtils2 as DisplayUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.exten.qm.mou.list.list.QmList
import cn.wellalix.widget.listview.utils.IStaggeredGridLayoutManager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.IGridLayoutManager
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.locks.ReentrantReadWriteLock
import cn.wellalix.exten.qm.run.qlist.QListItem

class QListView : RecyclerView {

    var nDownPositionX = 0f
    var nDownPositionY = 0f

    private val rwLock = ReentrantReadWriteLock()
    private val writeLock = rwLock.writeLock()
    private val readLock = rwLock.readLock()

    /**
     * Given to the adapter at construction; clear() empties it in place instead of replacing it.
     */
    private var items = ArrayList<QListItem>()

    var nAdapter : QListAdapter
    /**
     * 当前被选菜单位置
     */
    var curSelectPosition = 0

    /**
     * When true, setSelected clears the flag on every item instead of only on the one at
     * curSelectPosition.
     */
    var nSelectN = false

    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(listener: View.OnTouchListener) {
        super.setOnTouchListener(listener)
        // The listener is set on this view and also handed to the adapter.
        nAdapter.touchListener = listener
    }

    constructor(context: Context) : super(context){
        overScrollMode = View.OVER_SCROLL_NEVER
        nAdapter = QListAdapter(items)
        setPadding(0,0,0,0)
        val animator = itemAnimator
        // Turning off change animations stops notifyItemChanged from cross-fading a row when its
        // selection flag flips.
        if (animator is androidx.recyclerview.widget.SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }

        adapter = nAdapter
        // The root of page_error must be a TextView, or the cast throws.
        nAdapter.setEmptyView(View.inflate(context, R.layout.page_error, null).apply {
            (this as TextView).text = "loading"
        })
        addOnItemTouchListener(QTouchListener(this))
    }

    /**
     * For example, with curSelectPosition 2 and messageId 5, item 2 is cleared and item 5 is
     * marked, leaving curSelectPosition at 5. In single mode, a messageId of 20 with 10 items
     * leaves nothing selected and curSelectPosition at -1.
     */
    fun setSelected(messageId : Int){
        try {
            readLock.lock()
            if(nSelectN){
                items.forEach { it.isSelected = false }
            }else{
                val lastPosition = curSelectPosition
                if(items.size > lastPosition && lastPosition >= 0){
                    items.get(lastPosition).isSelected = false
                    //位置距离大于显示范围直接设置不执行ui过程
                    post {
                        try {
                            writeLock.lock()
                            // Checked again because items can change before the posted block runs.
                            if(lastPosition > -1 && lastPosition < items.size){
                                // The adapter position is the item index plus nAdapter.headerLayoutCount. For
                                // example, index 4 with E() of 1 gives position 5.
                                val position = lastPosition + nAdapter.headerLayoutCount

                                val lm  = layoutManager
                                if(lm is IGridLayoutManager){

                                    // Only an IGridLayoutManager is checked for visibility; with
                                    // the staggered layout the row is always notified. A row that
                                    // is off screen reads its flag when it is next bound.
                                    if (position > lm.findLastVisibleItemPosition()
                                        || position < lm.findFirstVisibleItemPosition())
                                        return@post

                                }
                                nAdapter.notifyItemChanged(position)
                            }
                        }catch (e : Exception){
                        }finally {
                            writeLock.unlock()
                        }
                    }
                }
                // Means nothing is selected until the new index is confirmed below.
                curSelectPosition = -1
            }
        }finally {
            readLock.unlock()
        }
        // The full refresh redraws every row, so cleared flags show even where the targeted
        // notification was skipped.
        App.runOnUi {
            try {
                writeLock.lock()
                nAdapter.notifyDataSetChanged()
            } finally {
                writeLock.unlock()
            }
        }
        val selected = try {
            readLock.lock()
            // A negative or too-large messageId selects nothing and skips the redraw below.
            if(items.size > messageId && messageId >= 0){
                items.get(messageId).isSelected = true

                curSelectPosition = messageId
                true
            } else false
        } finally {
            readLock.unlock()
        }
        if(selected){
            //位置距离大于显示范围直接设置不执行ui过程
            App.runOnUi {
                try {
                    writeLock.lock()
                    // Checked again because items can shrink before this block runs.
                    if(messageId > -1 && messageId < items.size){
                        val position = messageId + nAdapter.headerLayoutCount
                        val lm  = layoutManager
                        if(lm is IGridLayoutManager){
                            if (position > lm.findLastVisibleItemPosition()
                                || position < lm.findFirstVisibleItemPosition())
                                return@runOnUi
                            }
                            nAdapter.notifyItemChanged(position)
                    }
                }catch (e : Exception){
                }finally {
                    writeLock.unlock()
                }
            }
        }
    }

    fun clear(){
        try {
            writeLock.lock()
            // Items are emptied right away; the adapter learns of it only when the posted block
            // runs.
            items.clear()
        } finally {
            writeLock.unlock()
        }
        App.runOnUi {
            try {
                writeLock.lock()
                nAdapter.notifyDataSetChanged()
            } finally {
                writeLock.unlock()
            }
        }
    }

    /**
     * Clears and notifies directly on the calling thread, so it must be called on the UI thread;
     * the posted clear() repeats the same work later.
     */
    fun clearAll(){
        App.runOnUi {
            clear()
        }
        try {
            writeLock.lock()
            items.clear()
        } finally {
            writeLock.unlock()
        }
        nAdapter.notifyDataSetChanged()
    }

    fun applyLayout(attr: QmList){
        try {
            writeLock.lock()

            // A row count of 0 or less is treated as 1, which also keeps the division below from
            // failing.
            val row = if(attr.row > 0) attr.row else 1

            // For example, a screen width of 1080 with 3 rows gives a maxWidth of 360.
            nAdapter.maxWidth = AppInfo.screenWidth / row

            // A size of 0 keeps the adapter's current fixed width; the same holds for the height
            // below.
            if(attr.imgWidth != 0){
                nAdapter.fixedWidth = DisplayUtils.dp(context, attr.imgWidth)
            }

            if(attr.imgHeight != 0){
                nAdapter.fixedHeight = DisplayUtils.dp(context, attr.imgHeight)
            }

            // true 是瀑布排列,否为普通
            if(attr.flow){
                nAdapter.fitWidth = true
                // 参数1：flow的列数
                // 参数2：水平或者垂直布局
                val flowLayout = IStaggeredGridLayoutManager(row, IStaggeredGridLayoutManager.VERTICAL)

                // 上下间隙
                flowLayout.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
                this.layoutManager = flowLayout
                this.addOnScrollListener(StaggeredScrollListener(flowLayout))
                if(row > 1){
                    // Takes off dp(5) for each column; for example, if dp(5) is 15 pixels, a
                    // maxWidth of 360 across 3 columns becomes 315.
                    nAdapter.maxWidth = nAdapter.maxWidth - DisplayUtils.dp(context, 5) * row
                }
            }else{
                this.layoutManager = IGridLayoutManager(context, row)
            }
            // Setting the adapter again makes the new layout manager rebind every row.
            adapter = nAdapter
        } finally {
            writeLock.unlock()
        }
    }

    class StaggeredScrollListener(private val manager : IStaggeredGridLayoutManager) : RecyclerView.OnScrollListener(){
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Clears cached span assignments so items are placed into columns again after each
            // change in scroll state.
            manager.invalidateSpanAssignments()
        }
    }

    /**
     * Returns null instead of throwing for an index out of range.
     */
    fun getItem(i:Int): QListItem? {
        try {
            readLock.lock()
            return if(i >= 0
                && i < items.size){
                items[i]
            }else{
                null
            }
        } finally {
            readLock.unlock()
        }
    }

    override fun attachViewToParent(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Exceptions from attaching or detaching a child are printed and swallowed, so the layout
        // pass goes on.
        try {
            super.attachViewToParent(child, index, params)
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    override fun removeDetachedView(child: View?, animate: Boolean) {
        try {
            super.removeDetachedView(child, animate)
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    fun getCount() : Int{
        // Reads the size without taking the lock.
        return items.size
    }

    /**
     * Expects the entries of s to be already appended at the end of items before it runs.
     */
    private class AddAction(private val view : QListView, private val s : List<*>) : (AppCompatActivity) -> Unit {
        override fun invoke(it: AppCompatActivity) {
            try {
                view.writeLock.lock()
                // This covers the last s.size items, starting at items.size - s.size +
                // headerLayoutCount. For example, 10 items, a list s of 4 and one header give a
                // start of 7 and a count of 4. Nothing happens when s is longer than items.
                if(view.items.size >= this.s.size)
                    view.nAdapter.notifyItemRangeInserted(
                        view.items.size - this.s.size + view.nAdapter.headerLayoutCount,
                        this.s.size)
            }catch (e : Exception){
                e.printStackTrace()
            }finally {
                view.writeLock.unlock()
            }
        }
    }

}
