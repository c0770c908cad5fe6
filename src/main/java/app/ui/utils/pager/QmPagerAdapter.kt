/*
 * Serves each PagerItem's view as its page and uses that view itself as the page key, so list
 * order decides page order.
 */
package app.ui.utils.pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * 以 PagerItem 的视图为页面的适配器。list 与 items 是同一个列表，增删后需 notifyDataSetChanged。
 */
class QmPagerAdapter(val list: MutableList<PagerItem> = ArrayList()) : PagerAdapter() {

    val items: MutableList<PagerItem>
        get() = list

    override fun getCount(): Int = list.size

    /**
     * instantiateItem returns the view as the key, so a page matches only its own view instance.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A View can have only one parent, so it is detached from any earlier container first;
        // addView would otherwise throw IllegalStateException.
        val view = list[position].view
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    // 页面增删后重新取位置，避免显示已移走的视图
    override fun getItemPosition(obj: Any): Int {
        // For example, after the first of three items is removed, the old second view reports 0; a
        // view no longer in list gets POSITION_NONE and is destroyed.
        val i = list.indexOfFirst { it.view === obj }
        return if (i < 0) POSITION_NONE else i
    }

    override fun getPageTitle(position: Int): CharSequence? = list.getOrNull(position)?.title
}
