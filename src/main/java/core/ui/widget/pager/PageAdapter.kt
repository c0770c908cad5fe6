/*
 * Holds the window's pages in opening order and serves them as fragments. Pages are only appended,
 * or trimmed from the end.
 */
package core.ui.widget.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.wellalix.page.Page

/**
 * 窗口(WindowFt)中 ViewPager 的页面适配器，页面按打开顺序排列
 */
class PageAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {

    val pages = ArrayList<Page>()

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment = pages[position]

    //以页面对象区分，删除后再加入的新页面不会复用旧页面
    override fun getItemId(position: Int): Long = pages[position].hashCode().toLong()

    override fun getItemPosition(obj: Any): Int {
        // A page no longer in the list reports POSITION_NONE, so the pager drops its fragment on
        // notifyDataSetChanged.
        val index = pages.indexOf(obj)
        return if (index < 0) POSITION_NONE else index
    }

    fun addPage(page: Page) {
        pages.add(page)
        notifyDataSetChanged()
    }

    /**
     * 删除 position 之后的全部页面
     */
    fun removeAfter(position: Int) {
        // Example: with 3 pages and position 2 nothing is removed, and the adapter is not
        // notified.
        if (pages.size <= position + 1) return
        while (pages.size > position + 1) pages.removeAt(pages.size - 1)
        notifyDataSetChanged()
    }
}
