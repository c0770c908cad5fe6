/*
 * Backs a fragment pager with an ordered list of Page fragments, adding pages at the end and
 * trimming those to the right of a position.
 */
package cn.wellalix.widget.vp

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.wellalix.page.Page

//views页面管理器
class VpAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm,behavior) {

    private val nList = mutableListOf<Page>()

    val list: MutableList<Page>
        get() = nList

    fun size(): Int {
        return list.size
    }

    fun add(p: Page){
        nList.add(p)
        notifyDataSetChanged()
    }

    fun delRightPage(position: Int){
        // Keeps indices 0..position: with four pages and position 1, pages 3 and 2 are removed,
        // leaving two.
        if(count < position) return
        while (nList.size > position+1) {
            nList.removeAt(nList.size-1)
        }
    }

    override fun getItem(position: Int): Page {
        return nList[position]
    }

    override fun getCount(): Int {
        return nList.size
    }

    override fun getItemPosition(obj: Any): Int {
        for (page in nList){
            // An identity match keeps surviving pages in place; removed pages report
            // POSITION_NONE, so the pager drops them on its next refresh.
            if (obj === page)return POSITION_UNCHANGED
        }
        return POSITION_NONE
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }
}
