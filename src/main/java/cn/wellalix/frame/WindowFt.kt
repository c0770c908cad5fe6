/*
 * Hosts one browser window's pages in a swipeable pager and handles adding pages, back and forward
 * navigation and edge-swipe arrows. A new web page is appended and kept as backstagePage until its
 * view is ready or the IntervalTimer finishes, whichever comes first, and only then is the pager
 * switched to it. While a page is pending, getCurrentPage returns it and a back press cancels the
 * switch. Back and forward first use the current page's own history, then move between pager
 * items. onCreateView must run before the page methods, because it creates nAdapter and binds mVp
 * and the arrow images.
 */
package cn.wellalix.frame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.Page
import cn.wellalix.page.mso.MsoPage
import cn.wellalix.page.mso.WebFragment
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.vp.Vp
import d.a.page.PageFragment
import core.ui.widget.pager.PageAdapter
import app.ui.AppUtils2
import app.ui.IntervalTimer
import app.ui.SoftKeyboardResizer
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs

/**
 * 浏览器主窗口
 */
class WindowFt : PageFragment() {
    private lateinit var mRoot: View
    /**
     * Range of the arrow images' margins in pixels, set in onCreateView from 35dp: an arrow rests
     * hidden at -slideWidth and counts as fully pulled at 0.
     */
    private var slideWidth=0;//滑动的宽度
    /**
     * Set only by updateNavButtons; the slide listener reads backEnabled and forwardEnabled to
     * decide whether an arrow may move.
     */
    var backEnabled=false//是否可以后退
    var forwardEnabled=false//是否可以前进

    @BindView(cn.nr19.mbrowser.R.id.page_window_vp)
    lateinit var mVp: Vp

    @BindView(cn.nr19.mbrowser.R.id.frame_window_back_image)
    lateinit var mBackImage:ImageView

    @BindView(cn.nr19.mbrowser.R.id.frame_window_forward_image)
    lateinit var mForwardImage:ImageView

    //适配器,稍后绑定
    lateinit var nAdapter: PageAdapter
    //读写锁,用于控制nAdapter
    val rwLock = ReentrantReadWriteLock()
    /**
     * Only the write lock is ever taken; because it is reentrant, getCurrentPage and canGoBack can
     * run while updateNavButtons already holds it.
     */
    val writeLock=rwLock.writeLock()

    /**
     * 后台加载中的页面,超时后自动切换显示
     */
    var backstagePage: Page? =null
    /**
     * Created lazily by addPage and reused; stopping it at the start of addPage cancels the
     * previous page's pending switch.
     */
    var delayTimer: IntervalTimer?=null

    /**
     * Non-web pages are shown at once, while WebPage instances wait in the background; pager
     * animation is off for the whole method so the jump to the new page is not animated.
     */
    fun addPage(pp: Page) {
        if(this.delayTimer==null)
            this.delayTimer= IntervalTimer()
        this.delayTimer?.stop()
        mVp.enableAnim = false
        pp.touchSlideStateListener = {
            mVp.requestDisallowInterceptTouchEvent(it)
        }
        // Called with the current index before the new page is appended, so nAdapter.count-1
        // afterwards is the new page's index.
        nAdapter.removeAfter(mVp.currentItem)

        //load the page
        writeLock.lock()
        nAdapter.addPage(pp)
        writeLock.unlock()

        if(pp is WebPage)
        {
            // Marks the page as pending; a later addPage or handleBack replaces or clears it,
            // which disarms both switch triggers below.
            backstagePage=pp
            delayTimer?.listener=object :IntervalTimer.IntervalListener{
                override fun onFinish() {
                    App.runOnCurrentActivity {
                        // Checked again inside the callback because by then the pending page may
                        // have been replaced, cancelled, or detached.
                        if(backstagePage==pp&&pp.isAdded)
                        {
                            backstagePage=null
                            switchPage(nAdapter.count-1,false)
                            // a new window's first page fires no onPageSelected, so the bars are refreshed here
                            requireBrowser().updateHomeState()
                        }
                    }
                }

                override fun onTick(i: Int) {
                }
            }
            delayTimer?.start(1,800)
            // Second trigger for the same switch: whichever of this and the timer runs first
            // clears backstagePage, so the other one then fails the equality check and does
            // nothing.
            pp.initViewCompleteListener = {
                if(pp.isAdded&&pp==backstagePage)
                {
                    backstagePage=null
                    switchPage(nAdapter.count-1,false)
                    requireBrowser().updateHomeState()
                }
            }
        }
        else if(pp is MsoPage)
        {
            // Nav buttons are refreshed once the MsoPage view exists, since its canGoBack is
            // queried from there.
            pp.initViewCompleteListener = {
                updateNavButtons()
            }
            switchPage(nAdapter.count-1,false)
            backstagePage=null
        }
        else
        {
            switchPage(nAdapter.count-1,false)
            backstagePage=null
        }

        mVp.enableAnim = true
    }

    /**
     * 后台窗口的页面：直接加入，不等待加载
     */
    fun addBackstageWindowPage(pp: Page) {
        pp.touchSlideStateListener = {
            mVp.requestDisallowInterceptTouchEvent(it)
        }
        writeLock.lock()
        nAdapter.addPage(pp)
        writeLock.unlock()
        switchPage(nAdapter.count-1,false)
    }

    /**
     * Returns null before the views are bound or when the pager index is outside the adapter, for
     * example index 0 with an empty adapter of count 0.
     */
    fun getCurrentPage(): Page? {
        writeLock.lock()
        try
        {
            if(backstagePage!=null)
                return backstagePage
            if(!this::mVp.isInitialized)
                return null
            else if(mVp.currentItem<0)
                return null
            else if(mVp.currentItem >=nAdapter.count)
                return null
            return nAdapter.pages[mVp.currentItem]
        }
        finally {
            writeLock.unlock()
        }

    }

    /**
     * Linear search returning the first page whose PAGE_SIGN matches, or null if none matches or
     * the adapter is not created yet.
     */
    fun findPage(sign:String):Page?{
        if(!this::nAdapter.isInitialized)
            return null
        writeLock.lock()
        try
        {
            for(i in nAdapter.pages)
            {
                if(i.PAGE_SIGN==sign)
                    return i
            }
            return null
        }finally {
            writeLock.unlock()
        }

    }

    /**
     * 处理后退事件
     */
    fun handleBack():Boolean{
        // Returns false only when no pending page exists, the current page cannot go back, and the
        // pager is already at item 0, leaving the press to the caller.
        if(!this::mVp.isInitialized)
            return false
        var result=false
        //后台页面
        if(backstagePage!=null)
        {
            // Back while a page is still loading in the background cancels the pending switch. It
            // returns true, so the back press is reported as consumed.
            backstagePage=null
            updateNavButtons()
            return true
        }
        //当前显示的页面
        val currentPage=getCurrentPage()
        if(currentPage is WebPage)
        {
            if(currentPage.canGoBack())
            {
                currentPage.goBack()
                return true
            }
        }
        else if(currentPage is MsoPage)
        {
            if(currentPage.canGoBack())
            {
                // An MsoPage goes back through the web view of its first adapter item; the press
                // is reported as handled even if that item is not a WebFragment.
                val item=currentPage.pageAdapter.getItem(0)
                if(item is WebFragment)
                {
                    item.web.goBack()
                }
                return true
            }

        }
        if (mVp.currentItem > 0)
        {
            switchPage(mVp.currentItem - 1,true)
            result=true
        }
        return result
    }

    /**
     * 更新前进-后退标识
     */
    fun updateNavButtons()
    {
        // Sets the arrow flags and which pager swipe directions are allowed for the current page;
        // returns early with nothing changed when no page exists.
        writeLock.lock()
        try {
            val currentItem1=getCurrentPage()?:return

            // When the page opts out of touch-back, or AppInfo.pageTouchMode equals 3, pager
            // swiping and both arrows are disabled.
            if(!currentItem1.PAGE_TOUCHBACK||AppInfo.pageTouchMode==3)
            {
                mVp.canToLeft = false
                mVp.canToRight = false
                backEnabled=false
                forwardEnabled=false
                return
            }
            // With AppInfo.pageAnim equal to 1, pager swiping stays off and the arrows use the
            // window-level checks, which also count neighbouring pager items.
            if(AppInfo.pageAnim==1)
            {
                mVp.canToLeft = false
                mVp.canToRight = false
                backEnabled=canGoBack()
                forwardEnabled=canGoForward()
                return
            }

            if(currentItem1 is WebPage)
            {
                backEnabled= currentItem1.canGoBack()
                forwardEnabled = currentItem1.canGoForward()
            }
            else if(currentItem1 is MsoPage)
            {
                backEnabled=currentItem1.canGoBack()
                forwardEnabled= false
            }
            else
            {
                backEnabled=false
                forwardEnabled=false
            }
            // The directions are inverted: if the page can go back, a rightward pager swipe is
            // blocked so the gesture drives the back arrow instead, and likewise forward blocks
            // leftward.
            mVp?.canToRight = !backEnabled
            mVp?.canToLeft = !forwardEnabled
        }finally {
            writeLock.unlock()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(cn.nr19.mbrowser.R.layout.frame_window, null)
        mRoot=view
        ButterKnife.bind(this@WindowFt, mRoot)// 绑定view

        //设置适配器
        nAdapter = PageAdapter(childFragmentManager, 1)
        mVp.offscreenPageLimit = AppInfo.cachePageSize
        mVp.adapter = nAdapter
        mVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(i: Int) {

            }

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {//页面滚动时触发

            }

            override fun onPageSelected(i: Int) {
                requireBrowser().updateHomeState()
            }
        })
        //页面背景滑动监听
        mVp.setOnSlideListener(object : Vp.SlideListener {
            override fun onSlide(dp: Float, offset: Float) {
                //增加阻尼
                val dpValue=(abs(dp)/3f).toInt()

                //向后回滚
                if(dp>0&&forwardEnabled)
                {
                    val mycaurrent = mForwardImage.getLayoutParams() as FrameLayout.LayoutParams

                    // The margin is clamped to the range from -slideWidth to 0, so overdragging
                    // cannot push the arrow past its fully shown position.
                    var newXValue= -slideWidth+dpValue
                    mycaurrent.rightMargin = newXValue
                    if(newXValue>0)
                        mycaurrent.rightMargin=0
                    else if(newXValue<-slideWidth)
                        mycaurrent.rightMargin = - slideWidth
                    mForwardImage.setLayoutParams(mycaurrent);
                }
                //向前滚动
                else if(dp<0)
                {
                    if(!backEnabled)
                        return;
                    val mycaurrent = mBackImage.getLayoutParams() as FrameLayout.LayoutParams
                    mycaurrent.leftMargin = -slideWidth+dpValue
                    var newXValue  = mycaurrent.leftMargin
                    if(newXValue>0)
                        mycaurrent.leftMargin=0
                    else if(newXValue<-slideWidth)
                        mycaurrent.leftMargin = - slideWidth
                    mBackImage.setLayoutParams(mycaurrent);
                }
            }

            // An arrow left at margin 0 triggers navigation in its direction; both arrows are then
            // reset to hidden, whichever one moved.
            override fun onRelease() {
                val mForward = mForwardImage.getLayoutParams() as FrameLayout.LayoutParams
                //向后跳转
                if(mForward.rightMargin==0)
                    goForward()
                mForward.rightMargin = -slideWidth
                mForwardImage.setLayoutParams(mForward);

                val mBack = mBackImage.getLayoutParams() as FrameLayout.LayoutParams
                //向前跳转
                if(mBack.leftMargin==0)
                    handleBack()
                mBack.leftMargin = -slideWidth
                mBackImage.setLayoutParams(mBack);
            }
        })

        slideWidth=AppUtils2.dp2px(requireBrowser(),35)

        SoftKeyboardResizer(mVp, mRoot)
        return mRoot
    }

    /**
     * After recreation, child Page fragments found in the fragment manager are re-added to the new
     * adapter, then the index stored under "curItem" by onSaveInstanceState is restored.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if(savedInstanceState!=null)
        {
            val fts=childFragmentManager.fragments
            for (item in fts) {
                if(item is Page)
                {
                    writeLock.lock()
                    nAdapter.addPage(item)
                    writeLock.unlock()
                    if(item.parentFragment?.childFragmentManager!=null) {
                        val ft = item.parentFragment!!.childFragmentManager!!?.beginTransaction()
                        // removed here so the adapter can add it again under its new tag
                        ft?.remove(item)
                        ft?.commit()
                    }
                }
            }
            nAdapter.notifyDataSetChanged()
            // 跳转到保存的页面
            val curItem=savedInstanceState.getInt("curItem",0)
            // The saved index is used only if it is still inside the list; for example, a saved 3
            // with 2 pages leaves the pager where it is.
            if(nAdapter.pages.size>curItem)
                switchPage(curItem,false)
        }
    }

    /**
     * 是否可以后退
     * 页面不存在,不能后退
     */
    fun canGoBack():Boolean
    {
        // A pending page counts as back-capable, matching handleBack, which cancels it; so does
        // any earlier pager item or the page's own history.
        App.log("canGoback")
        if(!this::mVp.isInitialized)
            return false
        if(backstagePage!=null)
            return true
        if(mVp.currentItem>0)
            return true
        var currentPage=getCurrentPage()
        return if(currentPage is WebPage)
        {
            currentPage.canGoBack()
        }
        else if(currentPage is MsoPage)
        {
            currentPage.canGoBack()
        }
        else
            false
    }

    /**
     * True for a later pager item or WebPage forward history; an MsoPage never reports forward.
     */
    fun canGoForward():Boolean
    {
        if(!this::mVp.isInitialized)
            return false
        if(mVp.currentItem < nAdapter.count-1)
            return true
        var currentPage=getCurrentPage()
        return if(currentPage is WebPage)
        {
            currentPage.canGoForward()
        }
        else false
    }

    /**
     * Tries the web page's own forward history first and moves to the next pager item only when it
     * has none; at the last item without history nothing happens.
     */
    fun goForward(){
        if(!this::mVp.isInitialized)
            return
        val currentPage=getCurrentPage()
        if(currentPage is WebPage)
        {
            if(currentPage.canGoForward()) {
                currentPage.goForward()
                return
            }
        }


        if (mVp.currentItem < nAdapter.count - 1)
            // 往前跳
            switchPage(mVp.currentItem+1,true)
    }

    override fun onDestroyView() {
        // Pages are removed from the adapter and the pager's views are cleared before the view is
        // destroyed.
        nAdapter.removeAfter(0)
        mVp.removeAllViews()
        super.onDestroyView()
    }

    /**
     * 保存当前的页面
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("curItem",mVp.currentItem)
        super.onSaveInstanceState(outState)
    }

    /**
     * Positions outside 0..count-1 are silently ignored, and any exception is printed rather than
     * rethrown.
     */
    fun switchPage(position: Int,anim:Boolean){
        writeLock.lock()
        try
        {
            App.runOnCurrentActivity {
                val adapterCount=nAdapter.count
                if(adapterCount>position&&position>=0)
                {
                    mVp.enableAnim = false
                    mVp.setCurrentItem(position, anim)
                    mVp.enableAnim = true
                }
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
        finally {
            writeLock.unlock()
        }
    }
}
