/*
 * A RecyclerView that owns its item list and edits it directly, then notifies an ItemAdapter that
 * configure builds over that same list. configure picks a grid or staggered layout from
 * columnCount and layoutMode. It must run before any method that dereferences the adapter with !!.
 * If initDragHelper is used, it must run before configure so that clicks start drags. Most
 * mutations change items at once and post the adapter notification through App.runOnUi, while
 * search filters items against a one-time backup and onMove reorders them during a drag.
 */
package cn.nr19.u.view.list.i

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.widget.listview.utils.ILinearLayoutManager
import cn.wellalix.widget.listview.utils.IStaggeredGridLayoutManager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.IGridLayoutManager
import com.blankj.utilcode.util.ThreadUtils
import list.view.ItemAdapter
import list.view.LayoutScrollListener
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.SimpleItemAnimator

import java.util.ArrayList
import java.util.Collections

/**
 * 可设置列表视图
 */
class IListView:RecyclerView {

    /**
     * A null context throws here through the !!. Both constructors install the default one-column
     * grid and the press recorder.
     */
    constructor(context: Context?):super(context!!){
        initTouchListener()
    }

    constructor(context: Context?, attrs: AttributeSet?):super(context!!,attrs){
        initTouchListener()
    }

    /**
     * 列表标识
     */
    var sign:Int = 0

    /**
     * 是否刷新到最顶
     */
    var _isTop = false

    /**
     * 是否刷新到最底
     */
    var _isFoot = false

    var _firstPosition = 0


    /**
     * 按下的坐标
     */
    var nDownX:Float = 0f
    /**
     * nDownX and nDownY hold raw screen coordinates of the latest ACTION_DOWN, not coordinates
     * relative to this list.
     */
    var nDownY:Float = 0f

    /**
     * 当前列表样式类型
     */
    private var layoutMode = 0

    /**
     * Until configure replaces it, the layout is a one-column IGridLayoutManager.
     */
    private fun initTouchListener(){
        //初始布局
        layoutManager = IGridLayoutManager(context,1)
        //记录按下坐标
        addOnItemTouchListener(object :RecyclerView.OnItemTouchListener{
            // This only records the press position. Returning false means the listener never
            // claims the gesture, so children and scrolling still get every event.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

                //按下的坐标
                if (e.actionMasked == MotionEvent.ACTION_DOWN) nDownX = e.rawX
                if (e.actionMasked == MotionEvent.ACTION_DOWN) nDownY = e.rawY
                return false
            }


            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) { }
        })

        // This disables the overscroll effect. configure sets it again after swapping the adapter.
        overScrollMode = View.OVER_SCROLL_NEVER
    }


    /**
     * configure reads columnCount, clickItemTouchHelper and autoHideView, so set those first. In
     * staggered mode, each call adds one more scroll listener.
     */
    companion object{

        /**
         * 配置
         */
        @JvmStatic
        @JvmOverloads
        fun configure(mView: IListView, adapterLayout:Int, layoutMode:Int=RecyclerView.VERTICAL){
            //限定 列数
            if (mView.columnCount < 1) {
                // Column counts below one become one, so the screen-width division further down
                // never divides by zero.
                mView.columnCount = 1;
            }
            // Only 2 selects the staggered layout. Any other value, including the default
            // RecyclerView.VERTICAL (1), gets a grid.
            mView.layoutMode = layoutMode
            //设置布局
            if (mView.layoutMode == 2) {
                //瀑布
                val isLayoutManager = IStaggeredGridLayoutManager(mView.columnCount, StaggeredGridLayoutManager.VERTICAL);
                // With GAP_HANDLING_NONE, the staggered manager does not move items around to
                // close gaps.
                isLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
                mView.layoutManager = isLayoutManager
                mView.addOnScrollListener(LayoutScrollListener(isLayoutManager))
            } else {
                //网格
                mView.layoutManager = IGridLayoutManager(mView.context, mView.columnCount);
            }

            //清除列表边距
            mView.setPadding(0, 0, 0, 0)

            //调整动画
            val animator = mView.itemAnimator
            if (animator is SimpleItemAnimator) {
                // Without change animations, the notifyItemChanged calls from addItem and
                // notifyItemAt redraw in place instead of cross-fading.
                animator.supportsChangeAnimations = false
            }

            //创建 Adapter
            if (mView.clickItemTouchHelper != null) {
                // When initDragHelper ran first, the adapter is built with its flag true and its
                // click listener starts a drag. Otherwise no click listener is set here.
                mView.listAdapter = ItemAdapter(adapterLayout, mView.items, true);
                mView.listAdapter?.clickListener = TouchStartAction(mView)
            }else{
                mView.listAdapter = ItemAdapter(adapterLayout, mView.items, false)
            }

            //重置
            mView.listAdapter!!.removeAllHeaderView()
            //重置标志位
            mView.listAdapter!!.style = mView.layoutMode
            //瀑布流时按列数计算宽度
            if (mView.listAdapter!!.style == 2) {
                // The adapter's position field gets screen width divided by columns, e.g. 1080 / 3
                // = 360.
                mView.listAdapter!!.position = AppInfo.screenWidth / mView.columnCount
            }
            mView.listAdapter!!.bindToRecyclerView(mView)
            //赋值
            mView.setAdapter(mView.listAdapter)
            //更新数据
            mView.listAdapter!!.notifyDataSetChanged()
            //设置加载更多是否隐藏
            mView.listAdapter!!.loadAll = mView.autoHideView
            //防溢出
            mView.overScrollMode = View.OVER_SCROLL_NEVER
        }

    }

    /**
     * 是否自动隐藏加载更多的footView
     */
    private var autoHideView = true

    fun setIsAutoHideView(v:Boolean){
        autoHideView = v
        // This is applied to the current adapter at once, and configure copies it into every
        // adapter it builds later.
        listAdapter?.loadAll = v
    }


    /**
     * The adapter is null until configure or the nAdapter setter assigns it, and every !! use
     * before then throws.
     */
    private var listAdapter: ItemAdapter? = null

    /**
     * Setting nAdapter only swaps the field read by getAdapter and the notify calls. It does not
     * attach the adapter to the view.
     */
    var nAdapter:ItemAdapter ?
    get() = listAdapter
    set(v){
        listAdapter = v
    }

    //设置空数据提示
    fun setEmptyCon(s:String?){
        //先创建空白视图
        if(emptyView==null){
            // The view is inflated once, and later calls only change the message text. listAdapter
            // must already exist.
            emptyView = View.inflate(context,R.layout.emptyview,null)
            listAdapter!!.setEmptyView(emptyView!!)
            listAdapter!!.notifyDataSetChanged()
        }
        //再修改内容
        (emptyView!!.findViewById<View>(R.id.msg) as TextView).text = s
    }

    /**
     * 是否允许列表滚动
     */
    fun setScrollEnabled(v:Boolean){
        val l = layoutManager
        // Only the two custom managers can be locked. Nested scrolling is toggled for every
        // layout.
        if(l is IGridLayoutManager)l.scrollEnabled = v
        else if(l is ILinearLayoutManager)l.scrollEnabled = v
        setNestedScrollingEnabled(v)
    }

    /**
     * 列数 默认 一列
     */
    var columnCount = 1

    /**
     * 列表数据
     */
    var list:List<IListItem>
    get() = items
    set(data){
        // The data is copied into items rather than kept by reference, so later changes to the
        // passed list are not seen. The refresh is posted and needs nAdapter to be set by then.
        items.clear()
        items.addAll(data)
        App.runOnUi {
            this.nAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 获取每个项中的名字
     */
    fun getNames():List<String>{
        // A null name becomes an empty string, so the result has exactly one entry per item, in
        // order.
        val data = ArrayList<String>()
        for(item in items){
            data.add(item.name?:"")
        }
        return data
    }

    //当中的数据
    private val items = ArrayList<IListItem>()

    /** 当中的数据（搜索过滤时直接增删，改完调用 refreshList） */
    val itemList: ArrayList<IListItem> get() = items

    /** 搜索前的完整列表备份，未在搜索时为 null */
    var searchBackupList: ArrayList<IListItem>? = null

    /**
     * Call this after editing itemList directly.
     */
    fun refreshList() = refreshAdapter()

    /**
     * 搜索过滤: keeps the items whose name contains the keyword; an empty keyword restores the full
     * list. The full list is backed up in searchBackupList on the first filter.
     */
    fun search(keyword: String?) {
        // The backup is taken only on the first filter. For example, searching "ab" after "a"
        // filters the full list again, not the "a" result.
        val backup = searchBackupList ?: ArrayList(items).also { searchBackupList = it }
        items.clear()
        if (keyword.isNullOrEmpty()) {
            items.addAll(backup)
            // Dropping the backup makes the next search copy the current items afresh.
            searchBackupList = null
        } else {
            // Matching is a case-sensitive substring test on name, and items with a null name
            // never match.
            backup.forEach { if (it.name?.contains(keyword) == true) items.add(it) }
        }
        refreshList()
    }

    private var pendingList:MutableList<IListItem>? = null

    fun setEmptyBack(v:Boolean){

    }

    //加载空白数据
    private var emptyView:View? = null

    /**
     * The item is appended at once. The last position is then notified as changed, not inserted.
     */
    fun addItem(item: IListItem){
        items.add(item)
        pendingList?.add(item)
        //通知新增项
        if(ThreadUtils.isMainThread()){
            // On the main thread the adapter must already exist because of the !!. Off it, the
            // posted block reads items.size when it runs, not when the item was added.
            listAdapter!!.notifyItemChanged(items.size - 1)
        }else{
            App.runOnUi {
                if (nAdapter != null) {
                    nAdapter?.notifyItemChanged(items.size - 1)
                }
            }
        }
    }

    /**
     * 清除所有
     */
    fun clearItems(){
        // searchBackupList is left untouched, so a later empty-keyword search still restores the
        // backed-up items.
        items.clear()
        App.runOnUi {
            this.nAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 删除项
     */
    fun removeItem(i:Int){
        // Index -1 and indexes at or past the end are ignored. Other negative indexes reach
        // removeAt and throw.
        if(items.size>i && i != -1){
            items.removeAt(i)
            App.runOnUi {
                this.nAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Any index outside 0 until size gives null instead of throwing.
     */
    fun getItem(i:Int):IListItem?{
        return if(i >= 0 && i < items.size){
            items[i]
        }else{
            null
        }
    }

    fun getItemName(i:Int):String?{
        if(items.size <1){
            return null
        }
        return if(i >= 0 && items.size>i){
            items[i].name
        }else{
            null
        }
    }


    // configure, getItem, addItem, clearItems, removeItem, refreshAdapter and notifyItemAt under the
    // names other callers use
    @JvmOverloads
    fun inin(adapterLayout: Int, layoutMode: Int = RecyclerView.VERTICAL) = configure(this, adapterLayout, layoutMode)
    fun get(i: Int): IListItem? = getItem(i)
    fun add(item: IListItem) = addItem(item)
    fun clear() = clearItems()
    fun delItem(i: Int) = removeItem(i)
    fun del(i: Int) = removeItem(i)
    fun remove(i: Int) = removeItem(i)
    fun re() = refreshAdapter()
    /**
     * With an index, re notifies one position. Without one, it refreshes the whole data set.
     */
    fun re(i: Int) = notifyItemAt(i)
    fun refresh() = refreshAdapter()
    fun size(): Int = items.size

    fun setLoadMore(v:Boolean){

    }


    /**
     * Every bulk refresh goes through here. A null adapter at run time makes it a no-op.
     */
    fun refreshAdapter(){
        App.runOnUi {
            nAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only this one position is redrawn, and the index is not checked against items.
     */
    fun notifyItemAt(itemPostion: Int){
        App.runOnUi {
            nAdapter?.notifyItemChanged(itemPostion)
        }
    }




    var banClickItem = false

    /**
     * 长按拖拽排序辅助类
     */
    var clickItemTouchHelper: ItemTouchHelper? = null
    /**
     * 配置
     */
    fun initDragHelper(){
        //创建长按辅助
        clickItemTouchHelper = ItemTouchHelper(object :ItemTouchHelper.Callback(){
            // In ItemTouchHelper's bits, 3 is UP|DOWN and 15 adds LEFT|RIGHT. Swipe flags stay 0.
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                //设置可上下左右移动
                val dragFlags = if(columnCount <= 1){
                    //一列时上下移动
                    3
                }else{
                    //多列时上下左右移动
                    15
                }
                //不可滑动
                val swipeFlags = 0
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
            }

            // A long press never starts a drag. Drags start only through startDrag, which
            // TouchStartAction calls.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                //更换两个项的的位置
                var startPosition = viewHolder.adapterPosition
                val endPosition = target.adapterPosition
                // Adjacent positions swap once. Otherwise neighbour swaps walk the item across:
                // moving 4 to 1 swaps (4,3), (3,2), (2,1), so items 1 to 3 each shift down by one.
                if (Math.abs(startPosition - endPosition) == 1) { //如果两个Item相邻，直接交换位置
                    Collections.swap(items, startPosition, endPosition)
                } else { //如果两个Item相离
                    if (startPosition > endPosition) {
                        while (startPosition > endPosition) {
                            //向上拖动
                            Collections.swap(items,startPosition,startPosition-1)
                            startPosition--
                        }
                    } else if (startPosition < endPosition) {
                        while (startPosition < endPosition) {
                            //向下拖动
                            Collections.swap(items,startPosition,startPosition+1)
                            startPosition++
                        }
                    }
                }
                // Both positions are read again from the holders, which the loops above do not
                // change.
                nAdapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                // Returning true accepts every move, with no position refused.
                return true
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, state: Int) {}


            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }

        })

        // Attaching to this view lets startDrag act on its holders.
        clickItemTouchHelper!!.attachToRecyclerView(this)
    }

    /**
     * 排序
     */
    fun sortItems(){
        //排序
        Collections.sort(items, ItemNameComparator())

        // Items are sorted in place in Chinese collation order by name, and searchBackupList keeps
        // its old order.
        refreshAdapter()
    }

    /**
     * The override returns the typed field, so callers get an ItemAdapter without casting.
     */
    override fun getAdapter(): ItemAdapter? {
        return listAdapter
    }


    /**
     * Whether enabling or disabling, this also asks the parent to stop intercepting touches.
     */
    override fun setNestedScrollingEnabled(enabled: Boolean) {
        super.setNestedScrollingEnabled(enabled)
        this.parent?.requestDisallowInterceptTouchEvent(true)
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(listener: View.OnTouchListener) {
        super.setOnTouchListener(listener)
    }

    /**
     * 设置列表可加载更多的状态
     */
    fun setIsLoadMore(v:Boolean){
        // Nothing happens while no adapter exists.
        listAdapter?.setEnableLoadMore(v)
    }


}
