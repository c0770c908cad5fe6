/*
 * Shows a tabbed page: it inflates a layout holding a sliding tab strip and a view pager, and
 * binds the strip to the pager through a QmPagerAdapter. Each page is kept in three lists that
 * share positions: nPagerList, the adapter's items and the tab titles. addPage appends to all
 * three, and removePage removes the same position from each. When the user selects a page, that
 * page's view gets nested scrolling and every other page loses it. onPageShow and clearPages empty
 * all three lists.
 */
package app.pages.local

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.ui.utils.pager.PagerItem
import app.ui.utils.pager.QmPagerAdapter
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.widget.slidingtab.SlidingTabLayout
import cn.wellalix.widget.vp.MViewPager
import cn.nr19.mbrowser.R

/**
 * 带tab的页面，TabbedPageView
 * 使用qm样式，含有添加标签按钮的布局
 */
open class TabbedPageView constructor(context: Context): BaseFramePage(context) {

    lateinit var mTabLayout: SlidingTabLayout
    lateinit var nPagerAdapter: QmPagerAdapter
    lateinit var mViewPager: MViewPager
    var curPageIndex = 0
    /**
     * Must stay index-aligned with nPagerAdapter.items and the tab titles, because removePage and
     * getCurPageView look items up by pager position.
     */
    var nPagerList = mutableListOf<PagerItem>()

    init {
        // getLayout is open and called from init, so a subclass override runs before that
        // subclass's own properties are initialized; the layout must contain the tab and viewPager
        // ids.
        View.inflate(context,getLayout(),this)
        mTabLayout = findViewById(R.id.tab)
        mViewPager = findViewById(R.id.viewPager)
        nPagerAdapter = QmPagerAdapter()

        mViewPager.adapter = nPagerAdapter
        mViewPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {

            override fun onPageScrolled(i: Int, v: Float, j: Int) {

            }

            override fun onPageScrollStateChanged(i: Int) {
            }

            override fun onPageSelected(i: Int) {

                curPageIndex  = i
                // Only the selected page and the pager are asked to lay out again.
                nPagerList[i].view.requestLayout()
                mViewPager.requestLayout()
                //关闭其它滚动控件
                for(ix in nPagerList.indices){
                    setControlEnable(nPagerList[ix].view,ix==i)
                }
            }
        })

        // The adapter is attached first, so the strip is bound to a pager that already has its
        // adapter.
        mTabLayout.setViewPager(mViewPager)

        //为底部虚拟按钮创造空间
        if(AppInfo.navbarTransparent)
            // Bottom padding equals navHeight so content is not hidden under a transparent
            // navigation bar.
            mViewPager.setPadding(0,0,0,context.resources.getDimension(R.dimen.navHeight).toInt())
        else
            mViewPager.setPadding(0,0,0,0)
    }

    private fun setControlEnable(view: View, enable: Boolean) {
        when (view) {
            is RecyclerView -> {
                view.isNestedScrollingEnabled = enable
            }
            is NestedScrollView -> {
                view.isNestedScrollingEnabled = enable
            }
            is ScrollView -> {
                view.isNestedScrollingEnabled = enable
            }
        }
    }

    override fun onPageShow() {
        //回到初始状态
        removeAllViews()
        curPageIndex = 0
        // Removing from the last index down keeps the lower indices valid, e.g. size 3 removes 2,
        // then 1, then 0.
        for(z in nPagerList.size downTo 1) {
            removePage(z-1)
        }
        nPagerList.clear()
        // Cleared again after the loop, because removePage can return early and leave adapter
        // items behind.
        nPagerAdapter.items.clear()
        mTabLayout.notifyDataSetChanged()
        mViewPager.removeAllViews()
    }

    open fun getLayout():Int {
        return R.layout.lpage_qm
    }

    /**
     * The pager's own selection callback also updates curPageIndex when the pager moves.
     */
    fun setCurPage(i:Int){
        mTabLayout.setCurrentTab(i)
        curPageIndex = i
    }

    /**
     * The index argument is only stored on the item; the page is always appended at the end.
     */
    fun addPage(name: String,view: View,index: Int){
        val item = PagerItem(view,name)
        item.index = index
        nPagerAdapter.items.add(item)
        nPagerAdapter.notifyDataSetChanged()
        mTabLayout.addTab(name)
        nPagerList.add(item)
    }
    fun getCurPageName():String?{
        return mTabLayout.getTitle(mViewPager.currentItem)
    }
    /**
     * Resets the pages like onPageShow, but leaves this view's children and the pager's attached
     * views in place.
     */
    fun clearPages(){
        curPageIndex = 0
        for(z in nPagerList.size downTo 1){
            removePage(z-1)
        }
        nPagerList.clear()
        if (nPagerAdapter.items != null) nPagerAdapter.items.clear()
        mTabLayout.notifyDataSetChanged()
    }
    /**
     * The page is dropped from nPagerList whenever the index is in range, even if the checks below
     * then return early, e.g. index 5 with two tabs changes nothing.
     */
    fun removePage(index:Int) {
        var removed: PagerItem? = null
        if(index > -1 && index < nPagerList.size){
            removed = nPagerList.removeAt(index)
        }
        if (mTabLayout.tabCount < 1) return
        if(index >= mTabLayout.tabCount) return
        if (nPagerAdapter.items.isNotEmpty() && index < nPagerAdapter.items.size) {
            nPagerAdapter.items.removeAt(index)
            nPagerAdapter.notifyDataSetChanged()
        }
        mTabLayout.titles?.removeAt(index)
        mTabLayout.notifyDataSetChanged()
        // Only nearby pages are attached to the pager, so the page's own view is detached if present.
        val removedView = removed?.view
        if (removedView != null && removedView.parent === mViewPager) {
            mViewPager.removeView(removedView)
        }
    }

    override fun setWindowMode(enable: Boolean) {
        findViewById<View>(R.id.divHead)?.let { head ->
            if(enable){
                head.layoutParams.let {
                    it.height = App.getDimen(R.dimen.windowHeadHeight)
                }
                findViewById<View>(R.id.statebar)?.apply {
                    setBackgroundColor(App.getColor(R.color.transparent))
                }
            }else{
                head.layoutParams.let {
                    it.height = App.getDimen(R.dimen.headHeight)
                }
            }
        }
    }

    /**
     * Throws if the layout has no btnAdd view or it is not an ImageView.
     */
    fun getAddButton():ImageView{
        return findViewById<View>(R.id.btnAdd) as ImageView
    }

    /**
     * Returns null when there are no pages or the pager position is past the list.
     */
    fun getCurPageView(): View? {
        return nPagerList.getOrNull(mViewPager.currentItem)?.view
    }
}
