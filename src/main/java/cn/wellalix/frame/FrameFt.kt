/*
 * Hosts a browser's windows as child WindowFt fragments stacked in one page frame, kept in
 * `windows` with `curIndex` marking the visible one. createWindow and ininLoadRecord add windows
 * through child fragment transactions, then selectWindow hides every other window and shows the
 * chosen one. Pages reach a window only through its onReady callback, so they are added once that
 * window is ready. showCurrentPage pushes the current page into the nav bar, system bars and
 * progress bar. saveWindows stores each window's page names and URLs in a WindowDataItem, which
 * LoadRecordLambda later turns back into pages.
 */
package cn.wellalix.frame

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.WindowDataItem
import cn.wellalix.config.sql.QmSql
import cn.wellalix.frame.nav.NavView
import cn.wellalix.frame.nav2.Nav2View
import cn.wellalix.page.Page
import cn.wellalix.page.local.LocalPage
import cn.wellalix.page.mso.MsoPage
import cn.wellalix.page.qm.QmEditorPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.WebProgress
import cn.nr19.mbrowser.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gyf.immersionbar.BarHide
import d.a.page.PageFragment
import app.touch.NavOffsetHelper
import app.ui.substringAfter
import app.ui.substringBefore
import app.ui.AppUtils2
import org.litepal.LitePal
import com.gyf.immersionbar.ImmersionBar
import com.lzf.easyfloat.EasyFloat
import cn.wellalix.utils.FloatPlayerUtils

class FrameFt:PageFragment(){

    var rootView: View? = null

    lateinit var nav: NavView
    lateinit var nav2: Nav2View
    lateinit var frame: FrameLayout
    lateinit var progress: WebProgress

    lateinit var floatButton: FloatingActionButton

    /**
     * List order follows the order of the add transactions, and both curIndex and
     * WindowDataItem.cur index into it.
     */
    val windows = ArrayList<WindowFt>()
    /**
     * -1 means no window is selected, so currentWindow returns null.
     */
    var curIndex = -1

    /**
     * Caches the layout state so updateNavLayout changes the layout params only when the state
     * flips.
     */
    var navShown = true

    val currentWindow:WindowFt?
        get(){
            if(curIndex>=0&&curIndex<windows.size)
                return windows[curIndex]
            return null
        }

    fun createWindow(page:Page,useBackstage:Boolean){
        val ft = WindowFt()
        ft.arguments = Bundle()
        windows.add(ft)

        // A backstage page goes in through addBackstageWindowPage and schedules no save; a
        // foreground page is added with addPage and saveWindows runs 1500 ms later through
        // App.delayBrowser.
        if(useBackstage){
            // the page is preloaded hidden inside the new window
            ft.onReady = {
                ft.addBackstageWindowPage(page)
            }
            // Called while curIndex still points at the previously selected window, because
            // curIndex moves to the new window only below.
            showCurrentPage()
        } else {
            ft.onReady = {
                ft.addPage(page)
                App.delayBrowser(1500L){
                    saveWindows()
                }
            }
        }

        // The new window is last in the list, so its index is size - 1.
        curIndex = windows.size - 1
        val childFt = childFragmentManager.beginTransaction()
        childFt.add(R.id.browser_pageframe,ft)
        childFt.commit()
        selectWindow(curIndex)
    }

    fun showCurrentPage(): Page? {
        var page = currentWindow?.getCurrentPage()
        if(page != null){
            // A blank unnamed page returns null without touching the nav or the progress bar.
            if(page.PAGE_URL == "about:blank" && page.PAGE_NAME ==""){
                return null
            }
            val window = currentWindow
            // When the page is the window's backstagePage, only the nav title changes; the layout,
            // system bars and nav state stay as they are.
            if(window == null || page == window.backstagePage){
                nav.setTitleFromPage(page)
            }else{
                updateNavLayout(page)

                val fullMode = AppInfo.fullModeEnabled
                val statusBarColor = page.PAGE_COLOR_HEADER

                try {
                    // Full mode hides the status bar; otherwise the bars are shown.
                    var fullMode2 = BarHide.FLAG_SHOW_BAR
                    if(fullMode){
                        fullMode2 = BarHide.FLAG_HIDE_STATUS_BAR
                    }

                    var statusBarColor2 = statusBarColor
                    // A header color of 0 counts as unset and falls back to R.color.back.
                    if(statusBarColor ==0)statusBarColor2 = App.getColor(R.color.back)

                    val bar = ImmersionBar.with(requireBrowser())
                    bar.hideBar(fullMode2)
                    bar.statusBarColorInt(statusBarColor2)
                    // Icon and font darkness follow the bar color, so a light header gets dark
                    // icons and text.
                    bar.navigationBarDarkIcon(AppUtils2.isLightColor(statusBarColor2),0.2f)
                    bar.statusBarDarkFont(AppUtils2.isLightColor(statusBarColor2),0.2f)
                    bar.init()
                }catch (e:Exception){
                    e.printStackTrace()
                }

                nav.onChangePage(page)
            }
        }else{
            return null
        }
        currentWindow?.updateNavButtons()
        progress.setWebProgress(page.PAGE_PROGRESS)
        return page
    }

    fun saveWindows(){
        // Writes cur plus one OItem list per window, with name in a and URL in v. This is the
        // format LoadRecordLambda reads back.
        val item = WindowDataItem()
        item.cur = curIndex
        for(ft in windows){
            val item2 = ArrayList<OItem>()
            val adp = ft.nAdapter
            adp.pages.forEach {
                val oi = OItem()
                oi.a = it.PAGE_NAME
                oi.v = it.PAGE_URL

                item2.add(oi)
            }
            item.data.add(item2)
        }
        item.save()
    }

    fun updateNavLayout(page: Page){
        // The nav is hidden and the frame overlaps it when the navbar is transparent, or on the
        // "m:home" page when a home background image is set. If the state does not change, the
        // method returns early.
        if(!(AppInfo.navbarTransparent || page.PAGE_URL == "m:home" && AppInfo.homeBackImage.isNotEmpty())){
            if(navShown)return
            navShown = true
        }else{
            if(!navShown)return
            navShown = false
        }

        // The frame sits in a RelativeLayout, and removing the ABOVE rule lets the page extend
        // under the nav bar.
        val p = frame.layoutParams as RelativeLayout.LayoutParams
        if(!navShown){
            p.removeRule(RelativeLayout.ABOVE)
        }else{
            p.addRule(RelativeLayout.ABOVE,R.id.browser_nav)
        }
        frame.layoutParams = p
        nav.setNameTouchListener(nav2)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, which is why the InflateParams lint warning is suppressed.
        rootView = inflater.inflate(R.layout.browser_frame,null)
        nav = rootView!!.findViewById(R.id.browser_nav)
        nav2 = rootView!!.findViewById(R.id.browser_nav2)
        nav.setNameTouchListener(nav2)
        frame = rootView!!.findViewById(R.id.browser_pageframe)

        progress = (rootView!!.findViewById(R.id.navProgress))
        progress.setWebProgress(100)
        progress.setColor("#4188d2")
        // gradient paint for the progress bar
        val colorStart = Color.parseColor("#F03C9DD0")
        val colorEnd = Color.parseColor("#FF4188d2")
        // Posting waits until after layout, so progress.width is measured when the gradient is
        // built.
        progress.post {
            val lgs = LinearGradient(0f, 0f, progress.width.toFloat(),progress.strokeWidth.toFloat(), colorStart, colorEnd, Shader.TileMode.CLAMP)
            progress.paint.setShader(lgs)
        }
        progress.setWebProgress(100)

        floatButton = rootView!!.findViewById(R.id.btnFloat)
        floatButton.setOnClickListener {}
        floatButton.setOnLongClickListener(FloatPlayerLongClick)
        // NavOffsetHelper gets the nav view and a maximum offset equal to the navHeight dimension
        // in pixels.
        NavOffsetHelper.apply {
            navView = nav
            App.getContext().apply {
                maxOffset = resources.getDimension(R.dimen.navHeight).toInt()
            }
        }

        // On recreation the fragment manager has already restored the child WindowFt fragments, so
        // the list is rebuilt from them and the index saved in onSaveInstanceState is read back.
        if (savedInstanceState != null) {
            for (ft in childFragmentManager.fragments){
                if(ft is WindowFt)
                    windows.add(ft)
            }
            curIndex = savedInstanceState.getInt("curWindow")
            // selectWindow runs here only for an index above 0 that is below windows.size.
            if(curIndex>0 && curIndex<windows.size){
                selectWindow(curIndex)
            }
        }

        return rootView
    }

    /**
     * A long press toggles the "floatplayer" app float: it exits if the float is showing,
     * otherwise it starts with currentUrl. Returning false leaves the long click unconsumed.
     */
    object FloatPlayerLongClick : View.OnLongClickListener{
        override fun onLongClick(v: View?): Boolean {
            FloatPlayerUtils.run {
                val exist = EasyFloat.isAppFloatShow("floatplayer")
                if(exist){
                    FloatPlayerUtils.exit()
                }else{
                    FloatPlayerUtils.start("",currentUrl)
                }
            }
            return false
        }
    }

    /**
     * 读取窗口记录：每组页面建一个窗口，再显示记录中的当前窗口
     */
    fun ininLoadRecord(item: WindowDataItem){
        // All windows are added in one transaction that is committed once.
        val childFt = childFragmentManager.beginTransaction()
        for(urls in item.data){
            val ft = WindowFt()
            ft.arguments = Bundle()
            ft.onReady = LoadRecordLambda(ft, urls)
            windows.add(ft)
            childFt.add(R.id.browser_pageframe,ft)
        }
        childFt.commit()
        // With an empty record nothing is selected and curIndex is left unchanged.
        if(windows.isEmpty()) return
        // An out-of-range stored cur falls back to the last window; for example, cur 5 with 3
        // windows selects index 2.
        selectWindow(if(item.cur>=0 && item.cur<windows.size) item.cur else windows.size-1)
    }

    fun selectWindow(i:Int){
        // Hiding all windows and showing one in a single transaction keeps exactly one window
        // visible once it commits.
        val ft = childFragmentManager.beginTransaction()
        windows.forEach {
            ft.hide(it)
        }
        ft.show(windows[i])
        ft.commit()
        curIndex = i
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("curWindow",curIndex)
        super.onSaveInstanceState(outState)
    }

    /**
     * Rebuilds one window's pages from its saved OItem list, choosing the page type by URL prefix.
     * Entries that match none of the prefixes are skipped.
     */
    class LoadRecordLambda(private val ft:WindowFt,private val urls:List<OItem>): () -> Unit {
        override fun invoke() {
            // Animation is off during the bulk add and turned back on after the loop.
            ft.mVp.enableAnim = false
            for(j in urls){
                val url = j.v
                var k:Page
                if(url.startsWith("m:qm-edit")){
                    // The entry is skipped when no id can be taken or no QmSql row has that sign.
                    val id = url.substringAfter("/")?:continue
                    k = QmEditorPage.newInstance(LitePal.where("sign=?",id).findFirst(QmSql::class.java)?.id?:continue,id)
                }else if(url.startsWith("m:mso/")){
                    val uid = url.substringAfter("/")?:continue
                    // The id segment must be numeric, because toLong throws on other text.
                    val mid = (uid.substringBefore("/")?:continue).toLong()
                    val keyword = uid.substringAfter("/")?:""
                    k = MsoPage()
                    k.arguments = Bundle()
                    k.arguments!!.putLong("id",mid)
                    k.arguments!!.putString("keyword",keyword)
                    k.PAGE_URL = "m:mso/$mid/$keyword"
                }else if(url.startsWith("m:")){
                    k = LocalPage()
                    val bundle = Bundle()
                    bundle.putString("url",url)
                    k.arguments = bundle
                }else if(url.startsWith("http")){
                    k = WebPage.newItem(url,"",0)
                }else {
                    continue
                }
                k.PAGE_NAME = j.a
                k.PAGE_URL = j.v
                // Adds go through writeLock, so they do not interleave with other page additions to
                // this window.
                ft.writeLock.lock()
                ft.nAdapter.addPage(k)
                ft.writeLock.unlock()
            }
            // The window's backstagePage is cleared once the saved pages are added.
            ft.backstagePage = null
            ft.mVp.enableAnim = true

            // Switches to the last restored page.
            ft.switchPage(ft.nAdapter.count-1,false)
        }
    }

    /**
     * A callback that ignores the BrowserActivity it receives and saves all windows.
     */
    class AddPageLambda(private val frame:FrameFt):(BrowserActivity) -> Unit{
        override fun invoke(p1: BrowserActivity) {
            frame.saveWindows()
        }
    }
}
