/*
 * A tabbed child page whose adapter list, tab strip and nPagerList are kept in step, so index i
 * names the same page in each. The constructor inflates getLayout(), gives the pager its adapter
 * and then binds the tab strip to it. addView appends to all three, and removeTab, clear and
 * onKill remove from all three.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import cn.wellalix.R
import cn.wellalix.widget.slidingtab.SlidingTabLayout
import cn.wellalix.widget.vp.MViewPager
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter as UViewPagerAdapter
import cn.nr19.browser.widget.viewpage.CnViewPagerItem as UViewPagerItem

/**
 * 带标签栏的分页子页面
 */
open class LPage2 : LocalChildPage {

    lateinit var mTabLayout: SlidingTabLayout
    lateinit var mViewPager: MViewPager
    lateinit var nPagerAdapter: UViewPagerAdapter

    var curPageIndex:Int = 0

    var nPagerList: MutableList<UViewPagerItem> = mutableListOf()

    constructor(context: Context) : super(context) {
        // getLayout() runs during construction, so an override must not read subclass fields; the
        // layout must hold the tab and viewPager ids, and getAddButton also needs btnAdd.
        inflate(context,getLayout(),this)

        mTabLayout = findViewById(R.id.tab)
        mViewPager = findViewById(R.id.viewPager)
        nPagerAdapter = UViewPagerAdapter()
        mViewPager.setAdapter(nPagerAdapter)

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                curPageIndex = position
                // position indexes nPagerList directly, which only holds while the list mirrors
                // the adapter's order.
                nPagerList[position].view.requestLayout()
                mViewPager.requestLayout()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        mTabLayout.setViewPager(mViewPager)
    }

    fun getAddButton():ImageView = findViewById<View>(R.id.btnAdd) as ImageView

    protected fun setCurPage(pos:Int){
        mTabLayout.setCurrentTab(pos)
        curPageIndex = pos
    }

    /**
     * Appends at the end, so with two pages already present the new one becomes index 2 in the
     * adapter, the tab strip and the list.
     */
    protected fun addView(name: String, view: View,sign:Int){
        val item = UViewPagerItem(view, name)
        item.sign = sign
        nPagerAdapter.add(item)
        mTabLayout.addNewTab(name)
        nPagerList.add(item)
    }

    open fun getLayout(): Int {
        return R.layout.lpage_qm
    }

    /**
     * 获取指定 position 的内容页
     */
    protected fun getPage(position: Int) : UViewPagerItem {
        return nPagerList[position]
    }

    /**
     * 当前页面总数
     */
    protected fun pageSize():Int{
        return nPagerList.size
    }

    protected fun clear(){
        curPageIndex = 0
        var i =  nPagerList.size
        while (i > 0)
            // i-- - 1 passes the old i minus one, so three pages give removeTab(2), then (1), then
            // (0); going from the last keeps lower indexes valid.
            removeTab(i---1)
        nPagerList.clear()
        if(nPagerAdapter.getList()!=null)
            nPagerAdapter.getList().clear()
        mTabLayout.notifyDataSetChanged()
    }

    /**
     * 移除指定tab
     * position tab下标
     */
    open fun removeTab(position: Int) {

        var removed: UViewPagerItem? = null
        // An out-of-range position leaves the list alone, while the tab strip check below still
        // runs on its own count.
        if (position in 0 until nPagerList.size){
            removed = nPagerList.removeAt(position)
        }

        if (mTabLayout.tabCount >= 1) {
            if (position < mTabLayout.tabCount) {
                //移除缓冲页面
                nPagerAdapter.removeTabPage(position)
                //移除平滑滚动tab
                mTabLayout.removeTabAt(position)

                // Only nearby pages are attached to the pager, so the page's own view is detached if present.
                val removedView = removed?.view
                if (removedView != null && removedView.parent === mViewPager) {
                    mViewPager.removeView(removedView)
                }
            }
        }
    }

    override fun onKill() {
        // Detaches this page's own layout first; the fields still point at the tab strip and
        // pager, so the loop below can still use them.
        removeAllViews()
        curPageIndex = 0
        var i =  nPagerList.size
        while (i > 0){
            removeTab(i--

                    -1)
        }
        nPagerList.clear()
        nPagerAdapter.getList().clear()
        mTabLayout.notifyDataSetChanged()
        mViewPager.removeAllViews()
    }

}
