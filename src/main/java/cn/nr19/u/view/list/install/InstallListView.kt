/*
 * Vertical RecyclerView listing InstallItem entries, with both constructors binding an
 * InstallAdapter over its own items list. add and re update or point at items and then pass the
 * adapter notice to App.runOnCurrentActivity. InstallAddNotifier reports an insert at the last
 * index, and InstallReNotifier reports a change at one position.
 */
package cn.nr19.u.view.list.install

import android.content.Context
import cn.wellalix.config.App
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import list.install.InstallAdapter
import list.install.InstallItem
import cn.nr19.mbrowser.R

/** 安装列表 */
class InstallListView : RecyclerView {

    var nAdapter: InstallAdapter?=null
    /** 所有item */
    val items:MutableList<InstallItem> = ArrayList()

    constructor(context: Context?):super(context!!){
        layoutManager = LinearLayoutManager(context)
        initAdapter(0)
    }

    constructor(context: Context?, attrs: AttributeSet?):super(context!!, attrs){
        layoutManager = LinearLayoutManager(context)
        initAdapter(0)
    }

    override fun getAdapter(): InstallAdapter?{
        return nAdapter
    }

    fun getItem(index: Int): InstallItem{
        return items[index]
    }

    /**
     * Same as getItem: both throw for an index outside items.
     */
    fun get(index: Int): InstallItem = items[index]

    // 添加项目并刷新
    fun add(item: InstallItem){
        // The item must be appended before notifying, because the notifier reads the last index.
        items.add(item)
        App.runOnCurrentActivity(InstallAddNotifier(this))
    }

    // 只刷新单个item
    fun re(position: Int){
        App.runOnCurrentActivity(InstallReNotifier(this, position))
    }

    fun initAdapter(layout:Int){
        // A layout of 0 selects the default u_item_install.
        val ly = if (layout==0) R.layout.u_item_install else layout
        nAdapter = InstallAdapter(ly,items)
        nAdapter!!.bindToRecyclerView(this)
        adapter = nAdapter
        overScrollMode = OVER_SCROLL_NEVER
    }

}
