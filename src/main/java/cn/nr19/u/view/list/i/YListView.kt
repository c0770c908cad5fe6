/*
 * Shows a horizontal RecyclerView over a mutable list of IListItem and tracks one selected
 * position. initAdapter must run first, because it builds nAdapter over this same list instance.
 * setList, setSelected and addItem change that list and then only notify the adapter, and each of
 * them throws while nAdapter is still null.
 */
package cn.nr19.u.view.list.i

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import list.view.ItemAdapter
import list.view.TouchSlopRecyclerView
import cn.wellalix.config.App
import cn.wellalix.widget.listview.utils.ILinearLayoutManager

class YListView : TouchSlopRecyclerView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, set: AttributeSet?) : super(context, set)

    /** 标记 */
    var sign = 0
    /** 标记文本 */
    var signt = ""
    /** 当前选中的位置 */
    var curSelectPos =0

    /** 列表 */
    val list:MutableList<IListItem> = ArrayList()

    /** 适配器 */
    var nAdapter: ItemAdapter? = null
    var enableViewPager2 = false

    fun setList(ls:List<IListItem>){
        list.clear()
        list.addAll(ls)
        nAdapter!!.notifyDataSetChanged()
    }

    /**
     * Clears the old selection and sets the new one, for example moving it from 2 to 5 in a
     * six-item list. Each UI update checks its index again against the list as it is when the
     * update runs. An out-of-range position still deselects the old item but leaves curSelectPos
     * unchanged.
     */
    fun setSelected(position: Int){
        if (curSelectPos>-1&&curSelectPos<list.size){
            val oldpos = curSelectPos
            list[oldpos].setSelect(false)
            App.runOnUi{
                if (oldpos>-1&&oldpos<list.size)
                    nAdapter!!.notifyItemChanged(oldpos)
            }
        }
        if (list.size==0) return
        if (position>=0&&position<list.size){
            list[position].setSelect(true)
            App.runOnUi{
                if (position>-1&&position<list.size)
                    nAdapter!!.notifyItemChanged(position)
            }
            curSelectPos = position
        }
    }

    fun initAdapter(layout:Int){
        val man: LinearLayoutManager = ILinearLayoutManager(context)
        man.orientation = LinearLayoutManager.HORIZONTAL
        layoutManager = man
        nAdapter = ItemAdapter(layout,list,false)
        nAdapter!!.bindToRecyclerView(this)
        adapter = nAdapter
        nAdapter!!.notifyDataSetChanged()
    }

    override fun getAdapter(): ItemAdapter? {
        return nAdapter
    }

    /**
     * Appends the item, then posts a change notice for the new last index.
     */
    fun addItem(item:IListItem){
        list.add(item)
        post{
            nAdapter!!.notifyItemChanged(list.size-1)
        }
    }

    /**
     * Returns null for any index at or past the end of the list.
     */
    fun getItem(index: Int): IListItem?{
        return if (index<list.size) list[index]
        else null
    }

}
