/*
 * A RecyclerView subclass that keeps its items in a copy-on-write list and drives a ListAdapter
 * built over that list. Callers run setupAdapter, or any of its alias names, first. It picks a
 * grid or a horizontal linear layout and creates the adapter. The list mutators then change the
 * list and notify the adapter through the App helpers. Selection is tracked by curSelect together
 * with each item's isSelected flag, which the selection methods keep in step. Two opt-in
 * ItemTouchHelper setups reorder the list by dragging, and a touch listener records the raw
 * coordinates of intercepted events.
 */
package cn.wellalix.widget.listview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.config.App
import cn.wellalix.widget.listview.utils.ILinearLayoutManager
import cn.nr19.u.view.list.IGridLayoutManager

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

open class ListView:RecyclerView {

    /**
     * Backing data handed to the adapter in setupAdapter; the mutators below change it and then
     * notify the adapter. Being copy-on-write, every add, remove or swap copies the whole array,
     * and iterators see a snapshot.
     */
    @JvmField var list = CopyOnWriteArrayList<ListItem>()
    /**
     * Grid column count, at least 1 after setupAdapter; both drag callbacks read it to allow only
     * vertical moves when it is 1.
     */
    var columnCount = 1
    @JvmField var nAdapter: ListAdapter? = null
    /**
     * Index of the selected item; it can be out of range, so the selection methods check it
     * against list.size before touching an item.
     */
    var curSelect = 0
    /**
     * Raw screen coordinates from each event passed to TouchTracker's intercept callback, whatever
     * its action, not only the down event.
     */
    var nDownX = 0f
    var nDownY = 0f

    /**
     * Both constructors register the touch tracker and turn off overscroll; there is no adapter or
     * layout manager until setupAdapter runs.
     */
    constructor(context: Context): super(context) {
        addOnItemTouchListener(TouchTracker())
        // 禁止过度滚动
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet){
        addOnItemTouchListener(TouchTracker())
        // 禁止过度滚动
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * 对 adapter 设置 线性或网格布局
     */
    fun setupAdapter(
        itemLayout: Int,
        columns:Int = 1,
        linear:Boolean = false,
    ){
        // Zero or negative columns become 1, e.g. columns = 0 gives a one-column grid.
        columnCount = if(columns<1) 1 else columns
        // With linear = true the layout scrolls horizontally and columns only affects the drag
        // directions; otherwise a grid with columnCount spans is used.
        layoutManager =
            if(linear) ILinearLayoutManager(context).apply {
                    orientation = RecyclerView.HORIZONTAL
                }
            else IGridLayoutManager(context,columnCount)

        // Each call builds a new adapter over the current list and stores it in nAdapter, which
        // the refresh and drag methods use.
        nAdapter = ListAdapter(
            itemLayout,
            this@ListView.list
        ).apply { bindToRecyclerView(this@ListView) };

        overScrollMode = View.OVER_SCROLL_NEVER;
        nAdapter!!.notifyDataSetChanged();
    }

    // setupAdapter, getItem, list and the list operations below under the names other callers use
    fun setup(itemLayout: Int, columns: Int = 1, linear: Boolean = false) = setupAdapter(itemLayout, columns, linear)
    fun setItemLayout(itemLayout: Int, columns: Int = 1, linear: Boolean = false) = setupAdapter(itemLayout, columns, linear)
    fun initList(itemLayout: Int, columns: Int = 1, linear: Boolean = false) = setupAdapter(itemLayout, columns, linear)
    fun inin(itemLayout: Int, columns: Int = 1, linear: Boolean = false) = setupAdapter(itemLayout, columns, linear)
    fun initAdapter(itemLayout: Int, columns: Int = 1, linear: Boolean = false) = setupAdapter(itemLayout, columns, linear)
    fun initLayout(itemLayout: Int, columns: Int = 1, linear: Boolean = false) = setupAdapter(itemLayout, columns, linear)
    fun initItemLayout(itemLayout: Int, columns: Int = 1, linear: Boolean = false) = setupAdapter(itemLayout, columns, linear)
    fun getNAdapter(): ListAdapter? = nAdapter
    fun getList(): CopyOnWriteArrayList<ListItem> = list
    val nList: CopyOnWriteArrayList<ListItem>
        get() = list
    fun get(position: Int): ListItem? = getItem(position)
    fun add(item: ListItem) = addItem(item)
    fun getUrl(position: Int): String? = getItemUrl(position)
    fun getItemAt(position: Int): ListItem? = getItem(position)
    fun clearItems() = clearList()
    fun notifyItemChanged(index: Int) = refreshItem(index)
    /**
     * Appends all of ls and then refreshes the whole adapter once, not once per item.
     */
    fun add(ls: List<ListItem>) {
        list.addAll(ls)
        refreshAdapter()
    }
    fun re() = refreshAdapter()
    fun size(): Int = list.size
    fun clear() = clearList()

    /**
     * 根据索引获取对象
     */
    fun getItem(position:Int): ListItem? {
        // Returns null instead of throwing for a negative or too large index, e.g. position 3 in a
        // 3-item list gives null.
        return if(position < list.size&&position>=0) list[position] else null
    }

    /**
     * 获取成员的 url
     */
    fun getItemUrl(position: Int):String?{
        return getItem(position)?.url;
    }

    /**
     * 滚动到指定位置, 如果元素已在屏幕上，将让元素滚动到一排第一的位置
     */
    fun scrollToItem(index:Int){
        // Does nothing when the layout manager is not a LinearLayoutManager.
        if(layoutManager is LinearLayoutManager){
            val lmlinear = layoutManager as LinearLayoutManager
            val firstIndex = lmlinear.findFirstVisibleItemPosition()
            val lastIndex = lmlinear.findLastVisibleItemPosition()
            // Off-screen targets, and the first visible item itself, go through scrollToPosition,
            // which only brings the item into view. A target strictly inside the visible range is
            // moved to the front by scrolling by its child's left or top offset. For example, with
            // items 4..9 visible, index 6 is child 2, and a top of 300 px scrolls by 300.
            if (index <= firstIndex || index > lastIndex) {
                scrollToPosition(index)
            } else {
                val child = getChildAt(index - firstIndex)
                if (lmlinear.orientation == RecyclerView.HORIZONTAL) scrollBy(child.left, 0)
                else scrollBy(0, child.top)
            }
        }

    }

    /**
     * 刷新 adapter
     */
    fun refreshAdapter(){
        // Runs inside App.withActivity; ?. skips the notification while nAdapter is still null,
        // i.e. before setupAdapter.
        App.withActivity{
            nAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 刷新 adapter 中的指定项目
     */
    fun refreshItem(index:Int){
        // Redraws one row only; the index is not range-checked here, so the selection callers
        // check it first.
        App.withActivity {
            nAdapter?.notifyItemChanged(index)
        }
    }

    /**
     * 获取 list 项目总数
     */
    fun getListSize(): Int {
        return list.size;
    }

    /**
     * 给 adapter 新设置 list
     */
    fun set(ls: MutableList<ListItem>) {
        // clearList notifies right away on the UI thread; refreshAdapter notifies again after
        // addAll with the new contents.
        clearList();
        list.addAll(ls);
        refreshAdapter();
    }

    /**
     * 根据索引设置选择某个
     */
    fun setSelected(index: Int) {
        // Order matters: the old selection is cleared while curSelect still points at it, and only
        // then does curSelect move. An out-of-range index still becomes curSelect but marks
        // nothing, so setSelected(-1) just deselects.
        clearSelection();
        this.curSelect = index;
        if (index >= 0 && index < list.size) {
            list[curSelect].isSelected = true;
            refreshItem(curSelect);
        }
    }

    /**
     * 根据 id 设置选择项目
     */
    fun setSelectedById(id: Int) {
        clearSelection();
        // Every item's flag is rewritten, so only items whose id equals id end up selected. If
        // several items share that id, each is marked and curSelect ends on the last one. If none
        // match, curSelect keeps its old value and nothing is selected.
        for (i in list.indices) {
            list[i].isSelected = list[i].id == id;
            if (list[i].isSelected == true) {
                curSelect = i;
                refreshItem(i);
            }
        }
    }

    /**
     * 往 list 追加一项
     */
    fun addItem(ListItem: ListItem) {
        list.add(ListItem);
        refreshAdapter();
    }

    /**
     * 往 list 中追加多项
     */
    fun addItems(ls: MutableList<ListItem>) {
        list.addAll(ls);
        refreshAdapter();
    }

    /**
     * 清空当前 list 选择项目
     */
    fun clearSelection() {
        // Only the item at curSelect is unflagged; flags set on other items are left as they are.
        if (curSelect >= 0 && curSelect < list.size) {
            list[curSelect].isSelected = false;
            refreshItem(curSelect);
        }
    }

    /**
     * 清空 list
     */
    fun clearList() {
        list.clear();
        // Unlike the other mutators, this one notifies through App.runOnUi rather than
        // App.withActivity.
        App.runOnUi { nAdapter?.notifyDataSetChanged() }
    }

    /**
     * 移除 list 中某项
     */
    fun removeItem(index: Int) {
        // removeAt throws IndexOutOfBoundsException for an index outside 0 until size.
        list.removeAt(index);
        refreshAdapter();
    }

    /**
     * x 开启拖动排序
     */
    fun enableTouchSort(onDragEnd:(()->Unit)?=null){
        // Builds and attaches a drag helper with long-press drag off and no swipe directions.
        ItemTouchHelper(object :ItemTouchHelper.Callback(){
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: ViewHolder,
                target: ViewHolder
            ): Boolean {
                val fromPosition: Int = viewHolder.adapterPosition
                val toPosition: Int = target.adapterPosition
                // Moves the dragged item to toPosition by adjacent swaps, so the items in between
                // shift by one, matching notifyItemMoved. For example, in A B C D E F a move from
                // 5 to 2 swaps (5,4), (4,3), (3,2) and gives A B F C D E.
                if (Math.abs(fromPosition - toPosition) == 1) {
                    Collections.swap(list, fromPosition, toPosition)
                } else if (fromPosition > toPosition) {
                    var i: Int = fromPosition
                    while (i > toPosition) {
                        Collections.swap(list, i, i - 1)
                        i--
                    }
                } else if (fromPosition < toPosition) {
                    var i: Int = fromPosition
                    while (i < toPosition) {
                        Collections.swap(list, i, i + 1)
                        i++
                    }
                }
                nAdapter?.apply {
                    // adapterPosition is read before the adapter learns of the move, so both
                    // holders still report their old positions here.
                    notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                }

                // Returning true tells ItemTouchHelper the move took place, so it keeps tracking
                // the holder at its new place.
                return true
            }

            override fun onSwiped(viewHolder: ViewHolder, i: Int) {
                //do nothing
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
                // One column allows only up and down drags, and more columns allow all four
                // directions. The swipe flags are 0, so no swipe is recognised even though
                // isItemViewSwipeEnabled returns true.
                val dragFlags: Int = if (columnCount <= 1) ItemTouchHelper.DOWN or ItemTouchHelper.UP else ItemTouchHelper.LEFT or ItemTouchHelper.UP or ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
                return makeMovementFlags(dragFlags, 0)
            }

            override fun isLongPressDragEnabled(): Boolean {
                //禁用长按拖拽
                return false;
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return true
            }

            //滑动中
            override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
                //do nothing
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Runs when the drag and its settle animation end; here the default cleanup runs
                // before the callback, whereas the button variant runs it after.
                onDragEnd?.invoke();
            }
        }).apply {
            attachToRecyclerView(this@ListView)
        }
    }

    /**
     * x 按钮触发的拖动排序
     */
    fun enableTouchButtonSort(onDragEnd:(()->Unit)?=null){
        // Uses the same reorder logic as enableTouchSort, but a drag starts only when the adapter
        // passes a holder to its dragListener. nAdapter must already exist when this is called.
        val itemTouchHelper = ItemTouchHelper(
            object : ItemTouchHelper.Callback() {


                /**
                 * 返回true表示到了条件后就执行滑动删除效果
                 */
                override fun isItemViewSwipeEnabled(): Boolean {
                    return false;
                }


                override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
                }

                override fun onSwiped(viewHolder: ViewHolder, i: Int) {
                }

                // 监听拖动结束
                override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
                    onDragEnd?.invoke();
                    super.clearView(recyclerView, viewHolder);
                }

                override fun isLongPressDragEnabled(): Boolean {
                    //禁用长按拖拽
                    return false;
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: ViewHolder,
                    target: ViewHolder
                ): Boolean {
                    var fromPosition: Int = viewHolder.adapterPosition
                    val toPosition: Int = target.adapterPosition
                    if (Math.abs(fromPosition - toPosition) == 1) { // 当拖动的两个item只相差一项时
                        Collections.swap(list, fromPosition, toPosition);
                    } else if (fromPosition > toPosition) { // 当往前拖动时
                        while (fromPosition > toPosition) { //  一步一步交换
                            // The post-decrement passes the old fromPosition as the first index
                            // and that value minus one as the second, then continues from the
                            // lower index.
                            Collections.swap(list, fromPosition, fromPosition-- - 1); // 交换fromPosition与fromPosition-1的值
                        }
                    } else  // 当往后拖动时
                        while (fromPosition < toPosition) { // 一步一步交换
                            // Swaps i with i+1 and then advances; when from equals to, this branch
                            // is taken but the loop body never runs.
                            Collections.swap(list, fromPosition, fromPosition++ + 1);
                        }
                    nAdapter ?. let {
                        it.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition); // 交换两个item的位置
                    }

                    return true;
                }

                // 设置滑动方向  如果不设置就不能滑动
                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: ViewHolder
                ): Int {
                    // 拖拽的模式
                    val dragFlags: Int
                    if (columnCount <= 1) {
                        // 为 1 时，adapter 为线性加载，此时只能上下拖动 .
                        dragFlags = ItemTouchHelper.DOWN or ItemTouchHelper.UP
                    } else {
                        // 此时 adapter 可以网状滚动，因此上下左右都可以拖动
                        dragFlags =
                            ItemTouchHelper.LEFT or ItemTouchHelper.UP or ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
                    }
                    return makeMovementFlags(dragFlags, 0)
                }

            }

        )
        itemTouchHelper.attachToRecyclerView(this);
        // The adapter invokes this with a holder, and startDrag then drags it even though
        // long-press dragging is off.
        nAdapter!!.dragListener = {
            // holder 触发时开始拖动
            itemTouchHelper.startDrag(it);
        }
        refreshAdapter();
    }

    /**
     * 触摸监听器，记录手按下坐标
     */
    inner class TouchTracker : OnItemTouchListener {
        /**
         * Returns false, so events keep flowing to the RecyclerView's own handling, and
         * onTouchEvent below is never called for this listener.
         */
        override fun onInterceptTouchEvent(
            recyclerView: RecyclerView,
            motionEvent: MotionEvent
        ): Boolean {
            nDownX = motionEvent.rawX;
            nDownY = motionEvent.rawY;
            return false;
        }

        override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(b: Boolean) {}
    }

}
