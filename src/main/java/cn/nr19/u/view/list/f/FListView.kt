/*
 * Keeps a mutable item list shown by a caller-assigned adapter and filters it by name substring
 * against a backup copy, which is held until an empty key restores the full list.
 */
package cn.nr19.u.view.list.f

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.nr19.u.view.list.i.IListItem
import app.util.text.isEmptyText

open class FListView(context: Context) : RecyclerView(context) {


    /**
     * 列表项目
     */
    val list: MutableList<IListItem> = mutableListOf()

    /**
     * 按下时的位置
     */
    var nDownPositionX = 0f

    var nDownPositionY = 0f

    /**
     * 适配器
     */
    var nAdapter: FListAdapter? = null

    /**
     * 备份的原始数据列
     */
    private var originList: MutableList<IListItem>? = null


    /**
     * 通过关键字过滤列表
     */
    fun filter(key: String?) {
        // The first filter call snapshots the full list, so later keys filter from that snapshot
        // and don't narrow an already filtered result.
        if (originList == null) {
            originList = mutableListOf()
            originList!!.addAll(list)
        }
        list.clear()
        // 搜索内容为空
        if (key.isEmptyText()) {
            list.addAll(originList!!)
            // Clearing the backup makes the next filter call take a fresh snapshot of list.
            originList = null
        }
        else {
            originList!!.forEach { item->
                if (!item.name.isEmptyText())
                    item.name!!.takeIf {
                        item.name!!.contains(key!!)
                    }?.let { list.add(item) }
            }
        }
        // nAdapter must be assigned before filtering, or this throws.
        nAdapter!!.notifyDataSetChanged()
    }

    fun clearList(){
        list.clear()
        App.runOnBrowser {
            nAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 根据索引获取对应的对象，如果索引没有对应的值则返回空
     */
    fun getItem(i:Int):IListItem?{
        // Example: with 3 items, i = 3 or i = -1 returns null.
        return if(i > -1 && i < list.size)
            list[i]
        else null
    }
}
