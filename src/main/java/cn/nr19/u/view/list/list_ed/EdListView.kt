package cn.nr19.u.view.list.list_ed

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import app.list.edit.EditListAdapter
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.widget.listview.utils.ILinearLayoutManager

/**
 * 可编辑列表
 * A vertical list of EdListItem rows (name, value, switch, edit box …) bound by EditListAdapter.
 * Callers add, read, change and remove rows by position and then ask for the row or the whole list
 * to be refreshed. The older cn.nr19.u.view_list.list_ed.EdListView is the same list for the older
 * adapter; the callers of this one reach the same operations under several names, which are kept
 * together below each operation.
 */
open class EdListView : RecyclerView {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * 列表数据. The adapter is built over this instance, so setList and clear refill it rather than
     * replace it; items, itemList and listAdapter are the same list.
     */
    @JvmField
    val list: MutableList<EdListItem> = ArrayList()
    @JvmField
    val items: MutableList<EdListItem> = list
    @JvmField
    val itemList: MutableList<EdListItem> = list
    @JvmField
    val listAdapter: MutableList<EdListItem> = list

    @JvmField
    var nAdapter: EditListAdapter? = null

    /**
     * 按下的坐标 (raw screen coordinates of the last touch); downX is the same as nDownPositionX
     */
    @JvmField
    var nDownPositionX = 0f
    @JvmField
    var nDownPositionY = 0f
    val downX: Float
        get() = nDownPositionX

    fun getNAdapter(): EditListAdapter? {
        return nAdapter
    }

    override fun getAdapter(): EditListAdapter? {
        return nAdapter
    }

    fun getList(): MutableList<EdListItem> {
        return list
    }

    fun inin() {
        if (nAdapter == null) init()
    }

    private fun init() {
        overScrollMode = OVER_SCROLL_NEVER
        @Suppress("UNCHECKED_CAST")
        nAdapter = EditListAdapter(list as MutableList<EdListItem?>)
        adapter = nAdapter
        layoutManager = ILinearLayoutManager(context)

        // 记录按下坐标
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                nDownPositionX = e.rawX
                nDownPositionY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    /**
     * 是否允许列表滚动 (the list's own ILinearLayoutManager stops scrolling, and nested scrolling follows)
     */
    fun setScrollEnabled(v: Boolean) {
        (layoutManager as? ILinearLayoutManager)?.scrollEnabled = v
        isNestedScrollingEnabled = v
    }

    // 添加新的列表数据
    fun setList(ls: List<EdListItem>) {
        list.clear()
        list.addAll(ls)
        re()
    }

    // 添加项目并刷新
    fun add(item: EdListItem) {
        list.add(item)
        re(list.size - 1)
    }

    fun addItem(item: EdListItem) = add(item)

    fun addEdItem(item: EdListItem) = add(item)

    // 添加项目并刷新
    fun add(type: Int, name: String?, value: String?) {
        add(EdListItem().apply {
            this.type = type
            this.name = name
            this.value = value
        })
    }

    // 获取项目
    operator fun get(pos: Int): EdListItem {
        return list[pos]
    }

    fun getItem(pos: Int): EdListItem = get(pos)

    fun item(pos: Int): EdListItem = get(pos)

    fun getListItem(pos: Int): EdListItem = get(pos)

    fun getItemAt(pos: Int): EdListItem = get(pos)

    fun getItemByPosition(pos: Int): EdListItem = get(pos)

    fun getValue(pos: Int): String? {
        return get(pos).value
    }

    fun getItemValue(pos: Int): String? = getValue(pos)

    fun getName(pos: Int): String? {
        return get(pos).name
    }

    fun getItemName(pos: Int): String? = getName(pos)

    /**
     * Reads the live EditText of an edit row, because typing does not reach item.value. The row
     * must be on screen.
     */
    fun getValueTd(pos: Int): String {
        val et = nAdapter!!.getViewByPosition(this, pos, R.id.value) as EditText
        return et.text.toString()
    }

    // 修改项目的值并刷新该项
    fun setValue(pos: Int, value: String?) {
        list[pos].value = value
        re(pos)
    }

    fun setItemValue(pos: Int, value: String?) = setValue(pos, value)

    fun updateValue(pos: Int, value: String?) = setValue(pos, value)

    // 删除
    fun del(pos: Int) {
        if (pos < 0 || pos >= list.size) return
        list.removeAt(pos)
        re()
    }

    fun remove(pos: Int) = del(pos)

    fun removeItem(pos: Int) = del(pos)

    // 位置是否越界
    fun isNull(position: Int): Boolean {
        return position < 0 || position >= list.size
    }

    // 只刷新单个item. -1, or an index past the end, means the last row; an empty list does nothing.
    fun re(i: Int) {
        var p = i
        if (p == -1 || p >= list.size) p = list.size - 1
        if (p == -1) return
        App.runOnUi {
            nAdapter?.notifyItemChanged(p)
        }
    }

    fun refreshItem(i: Int) = re(i)

    fun notifyItemChanged(i: Int) = re(i)

    fun notifyItem(i: Int) = re(i)

    fun updateItem(i: Int) = re(i)

    fun notifyItemChangedByPosition(i: Int) = re(i)

    // 刷新全部
    fun re() {
        App.runOnUi {
            nAdapter?.notifyDataSetChanged()
        }
    }

    fun refresh() = re()

    fun refreshAll() = re()

    fun refreshList() = re()

    fun notifyDataSetChanged() = re()

    fun setData() = re()

    // 清空所有数据
    fun clear() {
        list.clear()
        re()
    }

}
