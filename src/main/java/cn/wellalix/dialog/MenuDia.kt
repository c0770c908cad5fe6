/*
 * Shows a paged bottom-sheet menu of browser actions and runs the chosen one. Menu labels from
 * MenuUtils.getConfig() are split into pages of 15 in onStart and appended through addList, which
 * builds one ListView per page plus a matching indicator dot. Both are added to nAdapter and
 * mIndicatorList in the same step, so page index and dot index stay aligned. A tap or long press
 * dismisses the dialog and dispatches on the label text in open or longClick. Those handlers flip
 * AppInfo flags, load internal "dia:" or "m:" addresses through Manager, or start other
 * activities.
 */
package cn.wellalix.dialog

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import cn.wellalix.R
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.MenuUtils
import cn.wellalix.utils.WidgetUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.wellalix.widget.vp.MViewPager
import cn.wellalix.page.web.WebPage
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UUrl
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter as UViewPagerAdapter
import cn.nr19.browser.widget.viewpage.CnViewPagerItem as UViewPagerItem

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.gyf.immersionbar.BarHide

/**
 * The views and the indicator list are created in onCreateView, and the pages are filled in later
 * by onStart, so every field used by addList must already be set by then.
 */
class MenuDia : BottomSheetDialogFragment(){

    /**
     * Set in onAttach and used for colors and new views in addList and the page listener, so
     * neither may run before the fragment is attached.
     */
    lateinit var ctx: Context
    lateinit var mRoot: FrameLayout
    lateinit var mViewPager: MViewPager
    /**
     * Guards onStart so the pages are built once per created view; onCreateView resets it, so a
     * recreated view gets fresh pages instead of duplicates.
     */
    var isLoad = false
    lateinit var nAdapter: UViewPagerAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Dropping this key before super.onCreate means fragment state saved under it is not
        // restored into this dialog when it is recreated.
        savedInstanceState?.remove("android:support:fragments");
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            var view: View? = view
            // Only applied up to API level Q (29); newer levels keep the default inset handling.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                // pass the insets through unchanged on the view and all its ancestors
                while (view is View) {
                    // With a listener set, a view hands its insets to the listener instead of its
                    // own onApplyWindowInsets, so returning them untouched skips that view's own
                    // inset handling such as padding.
                    view.setOnApplyWindowInsetsListener { v, insets ->
                        insets
                    }
                    // The walk has no explicit stop; when the top parent is not a View, or is
                    // null, this cast throws and the catch below ends the loop.
                    view = view.parent as View
                }
            }

        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isLoad = false
        // Inflated without a parent, so the layout's root params are not resolved against a
        // container here.
        mRoot = inflater.inflate(R.layout.dialog_menu,null) as FrameLayout
        mViewPager = mRoot.findViewById(R.id.viewPager)
        // setSlide is an MViewPager method; its effect is not shown in this code.
        mViewPager.setSlide(true)
        nAdapter = UViewPagerAdapter()
        mViewPager.adapter = nAdapter
        mViewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every dot is reset to the msg color and then only the dot at the new position gets
            // the select color; this relies on mIndicatorList having one entry per page in page
            // order.
            override fun onPageSelected(position: Int) {
                mIndicatorList.forEach {
                    it.setBackgroundColor(ctx.getColor(R.color.msg))
                }
                mIndicatorList.get(position).setBackgroundColor(ctx.getColor(R.color.select))
            }
        })

        mIndicatorFrame = mRoot.findViewById(R.id.indicatorFrame)
        // A new list for each created view, so dots from an earlier view are not carried over.
        mIndicatorList = ArrayList()
        mRoot.findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }
        var gravity = BarHide.FLAG_SHOW_BAR
        if (AppInfo.fullModeEnabled) gravity = BarHide.FLAG_HIDE_STATUS_BAR

        // The adapter is still empty here; pages arrive later through addList.
        nAdapter.notifyDataSetChanged()
        return mRoot
    }

    override fun onStart() {
        super.onStart()
        if (isLoad) return
        isLoad = true

        // The block passed to App.thread2 waits 50 ms before it reads the menu data; each finished
        // page goes to addList, which moves its view work into App.uiThread.
        App.thread2 {
            Thread.sleep(50)
            val itemData = MenuUtils.getItemData()

            ctx.getColor(R.color.name)

            var lsLsitItem = ArrayList<ListItem>()

            // split the menu items into pages of 15
            for (it in MenuUtils.getConfig()) {
                val listItem = ListItem(it)
                // The icon is looked up by label in the item data read above.
                listItem.imgId = MenuUtils.getItemImgid(itemData, it)
                // Toggle labels are marked selected from their current AppInfo flag, so the list
                // shows their on or off state; all other labels stay unselected.
                when {
                    (it == App.getString(R.string.全屏模式)) ->
                        listItem.isSelected = AppInfo.fullModeEnabled
                    (it == App.getString(R.string.`无图模式`)) ->
                        listItem.isSelected = AppInfo.noPicMode
                    (it == getString(R.string.`隐私模式`)) ->
                        listItem.isSelected = AppInfo.noRecordMode
                    (it == getString(R.string.`电脑模式`)) ->
                        listItem.isSelected = AppInfo.pcModeEnabled
                    (it == getString(R.string.`拦截广告`)) -> {
                        listItem.isSelected = AppInfo.`enableAdblock`
                    }
                    (it == getString(R.string.`悬浮视频`)) ->
                        listItem.isSelected = AppInfo.floatingBallEnabled
                }
                // The size is checked before the item is added, so a full page is flushed only
                // when a 16th item arrives. Example: 32 labels give pages of 15, 15 and 2, with
                // the last 2 flushed after the loop.
                if (lsLsitItem.size == 15){
                    addList(lsLsitItem)
                    lsLsitItem = ArrayList()
                }

                lsLsitItem.add(listItem)

            }
            // Sends the last partial page; with no labels at all, no page and no dot are created.
            if (lsLsitItem.size > 0) addList(lsLsitItem)
        }

    }


    private fun addList(ls:List<ListItem>) {
        // All view and adapter changes for the page are made inside this App.uiThread block.
        App.uiThread { it: BrowserActivity ->
            val listView = ListView(ctx)
            listView.inin(R.layout.dialog_menu_item,5)
            listView.nAdapter?.setSelectColor(App.getColor(R.color.select))
            listView.nAdapter?.setUnSelectColor(App.getColor(R.color.name))
            listView.nAdapter?.imgSelectTint = true
            // The clicked entry is fetched by its index i in this page's own list, so the item
            // belongs to the page that was tapped.
            listView.nAdapter?.setOnItemClickListener { view, s, i ->
                open(listView.get(i)!!)
            }
            listView.nAdapter?.setOnItemLongClickListener { view, s, i ->
                longClick(listView.get(i)!!)
                // The long click still returns false after longClick has handled it.
                false
            }
            listView.add(ls)
            listView.re()
            // The page and its dot are appended together, which keeps nAdapter and mIndicatorList
            // indexes in step for onPageSelected.
            nAdapter.add(UViewPagerItem(listView))
            val it = View(ctx)
            it.setBackgroundColor(ctx.getColor(R.color.msg))
            mIndicatorFrame.addView(it)
            // The dot's layout params exist only after addView; each dot is made 6 dp wide with 1
            // dp margin on each side when the frame uses LinearLayout params.
            val params = it.layoutParams
            if (params is LinearLayout.LayoutParams) {
                params.leftMargin = Fun.dip2px(ctx,1)
                params.rightMargin = Fun.dip2px(ctx,1)
                params.width = Fun.dip2px(ctx,6)
                it.layoutParams = params
            }
            mIndicatorList.add(it)
            // Runs after every added page and marks dot 0 as selected, matching the pager's first
            // page before any page change.
            mIndicatorList.get(0).setBackgroundColor(ctx.getColor(R.color.select))
        }
    }

    /**
     * Dismisses first. Among the labels checked here, only the ad-block label opens a page
     * ("dia:setup/ad"); the other two labels match but do nothing.
     */
    internal fun longClick(item: ListItem) {
        dismiss()
        val name = item.name
        when {
            (name == App.getString(R.string.`悬浮视频`)) -> {
            }
            (name == App.getString(R.string.`拦截广告`)) -> {
                Manager.loadUrl("dia:setup/ad")
            }
            (name == App.getString(R.string.`隐私模式`)) -> {
            }
        }
    }
    /**
     * Dismisses at once and then runs the action in App.uiThread against the BrowserActivity. If
     * there is no current page, the block returns early and no action runs, not even exit. Labels
     * are compared with localized strings in order, so the first matching branch wins.
     */
    internal fun open(item: ListItem) {
        dismiss()
        App.uiThread { it: BrowserActivity ->
            val curPage = it.getCurrentPage() ?: return@uiThread
            val name = item.name

            when {
                (name == App.getString(R.string.`电脑模式`)) -> {
                    // Each toggle flips its AppInfo flag and then shows the new state as the kaiqi
                    // or guanbi string, followed by a space and the label.
                    AppInfo.pcModeEnabled = !AppInfo.pcModeEnabled
                    App.echo((if (AppInfo.pcModeEnabled) getString(R.string.kaiqi) else getString(R.string.guanbi)) + " " + getString(R.string.`电脑模式`))
                }
                (name == App.getString(R.string.`悬浮视频`)) -> {
                    AppInfo.floatingBallEnabled =
                        !AppInfo.floatingBallEnabled
                    App.echo((if (AppInfo.floatingBallEnabled) getString(R.string.kaiqi) else getString(R.string.guanbi)) + " " + getString(R.string.`悬浮视频`))
                }
                (name == App.getString(R.string.`拦截广告`)) -> {
                    AppInfo.`enableAdblock` = !AppInfo.`enableAdblock`
                    App.echo((if (AppInfo.`enableAdblock`) getString(R.string.kaiqi) else getString(R.string.guanbi)) + " " + getString(R.string.`拦截广告`))
                }
                (name == App.getString(R.string.`隐私模式`)) -> {
                    AppInfo.noRecordMode = !AppInfo.noRecordMode
                    App.echo((if (AppInfo.noRecordMode) getString(R.string.kaiqi) else getString(R.string.guanbi)) + " " + getString(R.string.`隐私模式`))
                }
                (name == App.getString(R.string.yi)) -> {
                    // For a web page with a WebView, WebUtils.fanyi works on that view; a web page
                    // without one returns early, and other page types open FanyiDialog.
                    if (it.getCurrentPage() is WebPage) {
                        val mWeb = (it.getCurrentPage() as WebPage).mWeb ?: return@uiThread
                        WebUtils.fanyi(mWeb)
                    } else {
                        FanyiDialog().showDialog(it.supportFragmentManager, "fanyi")
                    }
                }
                (name == App.getString(R.string.name_menu_about)) -> {
                    Manager.loadUrl("m:about")
                }
                (name == App.getString(R.string.全屏模式)) -> {
                    AppInfo.fullModeEnabled = !(AppInfo.fullModeEnabled)
                    // Redraws the current page through the frame so the new full-mode flag takes
                    // effect.
                    it.frame?.showCurrentPage()
                }
                (name == App.getString(R.string.download)) -> {
                    // downloaderType selects the target: 0 is the internal download dialog, 1 the
                    // system download list, and 2 and 3 are other apps started by explicit class
                    // name. Any other value does nothing.
                    when (AppInfo.downloaderType) {
                        0 -> {
                            Manager.loadUrl("dia:download")
                        }
                        3 -> {
                            try {
                                val i = Intent()
                                // Starting a class from another package throws if that app is
                                // missing; the catch shows openDownloadManagerError with NAME
                                // replaced and then falls back to the internal dialog.
                                i.setClassName("com.dv.adm", "com.dv.get.Main")
                                it.startActivity(i)
                            } catch (e: Exception) {
                                val s =
                                    App.getString(R.string.openDownloadManagerError).replace("NAME", "ADM")
                                DiaUtils.text(s)
                                Manager.loadUrl("dia:download")
                            }
                        }
                        2 -> {
                            try {
                                val i = Intent()
                                i.setClassName("idm.internet.download.manager.plus", "idm.internet.download.manager.MainActivity")
                                it.startActivity(i)
                            } catch (e: Exception) {
                                val s =
                                    App.getString(R.string.openDownloadManagerError).replace("NAME", "IDM")
                                DiaUtils.text(s)
                            }
                        }
                        1 -> {
                            try {
                                val i = Intent()
                                i.setClassName(
                                    "com.android.providers.downloads.ui",
                                    "com.android.providers.downloads.ui.DownloadList"
                                )
                                it.startActivity(i)
                            } catch (e: Exception) {
                                Manager.loadUrl("dia:download")
                                e.printStackTrace()
                            }
                        }
                    }

                }
                (name == App.getString(R.string.refresh)) -> {
                    it.reloadPage()
                }
                (name == App.getString(R.string.loadLogcat)) -> {
                    if (it.getCurrentPage() is WebPage) {
                        // The page is passed by its PAGE_SIGN, so the logcat page can find the web
                        // page it belongs to.
                        Manager.loadUrl("m:logcat?sign=" + it.getCurrentPage()!!.PAGE_SIGN)
                    } else {
                        App.echo(App.getString(R.string.pageNotSupported))
                    }
                }
                (name == App.getString(R.string.qm)) -> {
                    // isFunctionWindowEnabled selects the "dia:" form of an address over the "m:"
                    // form; setup, bookmark and history below follow the same rule.
                    if (AppInfo.isFunctionWindowEnabled) {
                        Manager.loadUrl("dia:qm")
                    } else {
                        Manager.loadUrl("m:qm");
                    }
                }
                (name == App.getString(R.string.code)) -> {
                    if (it.getCurrentPage() is WebPage) {
                        Manager.loadUrl("m:code?sign=" + it.getCurrentPage()?.PAGE_SIGN)
                    } else {
                        App.echo(App.getString(R.string.pageNotSupported))
                    }
                }
                (name == App.getString(R.string.审查元素)) -> {
                    if (curPage is WebPage) {
                        curPage.openElementDebugMode(true)
                    } else {
                        App.echo(App.getString(R.string.pageNotSupported))
                    }
                }
                (name == App.getString(R.string.页内查询)) -> {
                    // Text search runs only for web pages; other pages get no feedback.
                    if (curPage is WebPage) WebUtils.showTextSearch(it,curPage)
                }
                (name == App.getString(R.string.添加书签)) -> {
                    it.getCurrentPage()?.addBookmark()
                }
                (name == App.getString(R.string.script)) -> {
                    Manager.loadUrl("dia:setup/jb")
                }
                (name == App.getString(R.string.refresh)) -> {
                    it.reloadPage()
                }
                (name == App.getString(R.string.`无图模式`)) -> {
                    AppInfo.noPicMode = !AppInfo.noPicMode
                    // Reloading is needed so the current page is loaded again under the new
                    // noPicMode value.
                    it.reloadPage()
                }
                (name == App.getString(R.string.阅读模式)) -> {
                    if (it.getCurrentPage() is WebPage) {
                        // The reader page is built from the current web page's PAGE_SIGN and added
                        // as a new page.
                        it.addPage(ReaderPage.newItem(it.getCurrentPage()!!.PAGE_SIGN))
                    } else {
                        App.echo(App.getString(R.string.pageNotSupported))
                    }
                }
                (name == App.getString(R.string.extensions)) -> {
                    Manager.loadUrl("m:extensions")
                }
                (name == App.getString(R.string.dlna)) -> {
                    WidgetUtils.dlna("","")
                }
                (name == App.getString(R.string.share)) -> {
                    if(curPage is WebPage) {
                        // Web pages share their PAGE_URL; other pages use WidgetUtils.share.
                        Fun.share(it,null, curPage.PAGE_URL)
                    } else {
                        WidgetUtils.share()
                    }

                }
                (name == App.getString(R.string.e2debug)) -> {
                    Manager.loadUrl("m:e2")
                }
                (name == App.getString(R.string.websiteSetup)) -> {
                    // A page without a URL gives an empty string; the host taken from it by
                    // UUrl.getDomainName is added to the setup address.
                    val url = it.getCurrentPage()?.PAGE_URL ?: ""
                    if (it.getCurrentPage() is WebPage) {
                        Manager.loadUrl("dia:setup/web?host=" + UUrl.getDomainName(url) )
                    } else {
                        App.echo(App.getString(R.string.pageNotSupported))
                    }
                }
                (name == App.getString(R.string.fanyi)) -> {
                    if (it.getCurrentPage() is WebPage) {
                        val mWeb = (it.getCurrentPage() as WebPage).mWeb ?: return@uiThread
                        // A script read from the app assets is run in the current WebView; the
                        // non-null assertion throws if that asset cannot be read.
                        mWeb.evaluateJavascript(UFile.getAssets2String(App.ctx, "google/config.js")!!)
                    } else {
                        WidgetUtils.fanyi("")
                    }
                }
                (name == App.getString(R.string.uasetup)) -> {
                    Manager.loadUrl("dia:ua")
                }
                (name == App.getString(R.string.exit)) -> {
                    // curLoadUrl is cleared before the activity finishes.
                    AppInfo.curLoadUrl = ""
                    it.finish()
                }
                (name == App.getString(R.string.setup)) -> {
                    if (AppInfo.isFunctionWindowEnabled) {
                        Manager.loadUrl("dia:setup")
                    } else {
                        Manager.loadUrl("m:setup");
                    }
                }
                (name == App.getString(R.string.bookmark)) -> {
                    if (AppInfo.isFunctionWindowEnabled) {
                        Manager.loadUrl("dia:bookmark")
                    } else {
                        Manager.loadUrl("m:bookmark");
                    }
                }
                (name == App.getString(R.string.history)) -> {
                    if (AppInfo.isFunctionWindowEnabled) {
                        Manager.loadUrl("dia:history")
                    } else {
                        Manager.loadUrl("m:history")
                    }

                }
            }
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the activity has saved
     * its state does not throw, at the cost of possibly losing it on restore. The two flags are
     * set before the transaction is built.
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        mDismissed = false
        mShownByMe = true
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
    /**
     * Holds one dot per page; filled in by addList and recolored by the page listener.
     */
    lateinit var mIndicatorFrame: LinearLayout
    lateinit var mIndicatorList: MutableList<View>
    var mDismissed = false
    var mShownByMe = false


}
