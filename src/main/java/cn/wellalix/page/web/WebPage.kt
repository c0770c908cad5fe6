/*
 * Hosts a web view core (WebKt) inside a page fragment and turns its events into the page fields
 * (PAGE_URL, PAGE_NAME, PAGE_PROGRESS, colours, ad count) that Manager is told about. The
 * companion factories put the target and options into arguments. onCreateView copies them into
 * page fields and creates mRoot. initView, posted to the current activity, kills any old core,
 * calls ininWeb to build the event listener and a new core, then lays out a status strip with the
 * content below it. onStart calls load, which reads the same arguments to start a URL or data load
 * once, then hands the core to the one-shot initWebCompleteCallback. The listener also detects
 * videos, records history, gates requests to open external apps behind a countdown prompt, and
 * attaches the element debug panel.
 */
package cn.wellalix.page.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.ids.ViewIds
import app.fileselect.CountdownTipView
import app.web.debug.ElementDebugPresenter
import app.web.listener.WebEventListener
import app.ui.AppUtils2 as DisplayUtils
import app.ui.UrlParser
import app.ui.substringAfter
import app.ui.substringAfterLast
import app.ui.substringBefore
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.NavEventItem
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.dialog.VideoScreenDialog
import cn.wellalix.page.Page
import cn.wellalix.page.StateBarView
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.FloatPlayerUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.PageUtils
import cn.wellalix.utils.RecordUtils
import cn.wellalix.widget.MySwipeRefreshLayout
import cn.wellalix.widget.elemDebug.ElemDebugView
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.google.gson.Gson
import org.litepal.LitePal
import app.ui.StringUtils as StrUtils
import unnamed.DialogClickListener
import java.util.regex.Pattern

/**
 * 网页
 */
class WebPage() : Page() {

    /**
     * Created in onCreateView and kept after onDestroyView, so a later onCreateView with isPreLoad
     * set can rebuild inside the same root.
     */
    lateinit var mRoot: RelativeLayout
    /**
     * Holds the web view at full size; it is wrapped by mSwipe when pull-down refresh is enabled,
     * otherwise added to mRoot directly.
     */
    var mFrame: FrameLayout? = null
    /**
     * Null unless AppInfo.enableDownRefresh was on when initView last ran; scroll and scrollToTop
     * toggle whether it reacts.
     */
    var mSwipe: MySwipeRefreshLayout? = null
    /**
     * Built once and survives initView rebuilds (re-added if detached); content is laid out BELOW
     * its id, so it must be in mRoot first.
     */
    var mStateBarView: StateBarView? = null

    //元素调试
    var mElementDebugCodeView: ElemDebugView? = null

    /**
     * Replaced on every initView by ininWeb and set to null in onDestroyView, so most callers go
     * through ?. and fall back to empty values.
     */
    var mWeb: WebKt? = null

    var mTextSearceView: View? = null

    /**
     * One-shot: load invokes it with the core after starting the load, then clears it.
     */
    var initWebCompleteCallback: ((WebKt) -> Unit)? = null

    /**
     * Countdown prompt shown before opening an external app; created lazily on first prompt and
     * removed and nulled when clicked or closed.
     */
    var mTipsView: CountdownTipView? = null

    /**
     * Recreated on each ininWeb; openElementDebugMode routes through it so page-driven and
     * web-driven debug toggles share one path.
     */
    private var evListener: WebEventListener? = null

    /**
     * Must run before the frame is built in initView, because it assigns the mWeb that initView
     * adds to the frame.
     */
    internal fun ininWeb() {

        evListener = object : WebEventListener(){
            // Stores the blocked-ad count and broadcasts it so the page UI can refresh.
            override fun onInterceptAdSizeChange(adSize: Int) {
                PAGE_AD_SIZE = adSize
                Manager.onPageChagne(this@WebPage)
            }

            override fun onLoadRes(resItem: WebResItem, requestHeaders: Map<String,String>?) {
                // The first video resource adds one "VIDEOS" nav event whose action
                // "page:showVidoes" is handled by sendSign below. onStart of the listener clears
                // the events, so this runs again after each new page load.
                if (resItem.isVideo) {

                    // Returning here also skips the floating player, so at most one video per
                    // event list reaches the floating-player step.
                    for (item in getEventList()) {
                        if (item.sign == "VIDEOS") return
                    }

                    val item = NavEventItem()
                    item.page = PAGE_SIGN
                    item.sign = "VIDEOS"
                    item.icon = "m:ic_play"
                    item.btn = 1
                    item.funt = "page:showVidoes"
                    addEvent(item)
                    onRefreshPage()

                    if (AppInfo.floatingBallEnabled) {
                        // Audio check: the URL must end in flac, mp3 or m4a (any case), optionally
                        // followed by a query or fragment, e.g. "a/b.MP3?x=1" matches; audio never
                        // starts the floating player.
                        var isaudio = !StrUtils.isEmpty(resItem.url) && arrayOf("flac", "mp3", "m4a").any { resItem.url.matches(Regex("(?i)^.*\\.$it([?#].*)?$")) }

                        if (isaudio)return
                        var videoEqReg = mWeb?.config?.videoEqReg

                        // An empty site regex is turned into null so the generic media parser is
                        // used instead.
                        videoEqReg = if(!StrUtils.isEmpty(videoEqReg)){
                            mWeb?.config!!.videoEqReg
                        }else null

                        // Starts the floating player under the page name, passing the request
                        // headers of the resource, then asks the core to parse media.
                        var onVideoFind = { link: String, _: String ->
                            App.runOnCurrentActivity {
                                FloatPlayerUtils.start(PAGE_NAME, link,requestHeaders)
                                mWeb?.parserMedia()
                            }
                        }

                        // With a site regex, the first whole match in the resource URL is
                        // URL-decoded and played; without one, UrlParser.parseMediaLink decides
                        // which link to pass.
                        if (videoEqReg != null) {
                            var pattern = Pattern.compile(videoEqReg, Pattern.CASE_INSENSITIVE)
                            var m = pattern.matcher(resItem.url)
                            if (m.find()) {
                                var link = m.group()
                                onVideoFind(UrlParser.decodeUrl(link), "")
                            }
                        } else {
                            UrlParser.parseMediaLink(resItem.url, onVideoFind)
                        }
                    }
                }
            }


            /**
             *
             * @param url 目标链接
             * @param referer 来源链接
             */
            override fun onNewUrl(view: View?, url: String, referer: String): Boolean {

                // Only pages opened with a header colour split navigation: a link to the same
                // domain as PAGE_URL opens as a new WebPage with the same colour. Every path
                // returns true, so the listener always consumes the navigation.
                if (PAGE_COLOR_HEADER != 0) {
                    if (StrUtils.isEqual(UrlParser.extractDomain(url),UrlParser.extractDomain(PAGE_URL))) {
                        var item: WebPage?

                        //安装脚本
                        if (url.startsWith("https://greasyfork.org/scripts/") && url.endsWith(".js")) {
                            ExtendUtils.installScriptCode(url)
                            return true
                        }

                        item = newItem(url, referer, PAGE_COLOR_HEADER)
                        PageUtils.newPage(item)
                        return true
                    }
                }
                Manager.loadReferer(url, referer)
                return true
            }

            override fun onProgressChanged(view: View?, progress: Int) {
                // Progress is stored 10 higher so the bar never shows empty: 45 becomes 55.
                // Anything above 90 snaps to 100 and stops the refresh spinner. A value that maps
                // to the stored one is ignored, so no change is broadcast.
                if (PAGE_PROGRESS == progress + 10) return;
                if (progress > 90) {
                    PAGE_PROGRESS = 100
                    App.runOnBrowserActivity {
                        mSwipe?.setRefreshing(false)
                    }
                } else {
                    PAGE_PROGRESS = progress + 10
                }
                Manager.onPageChange()
            }

            override fun onReceivedTitle(title: String, url: String?) {
                // A null URL falls back to the core's loaded URL, then to "".
                PAGE_NAME = title
                PAGE_URL = url ?: mWeb?.webData?.url ?: ""
                Manager.onPageChagne(this@WebPage)
            }

            /**
             * 颜色改变
             * @param type 0 = 状态栏，1 = 底部栏
             * @param color 颜色值（#AARRGGBB）
             */
            override fun colorChanged(type: Int, color: Int) {
                // Type 0 recolours the status strip and sets PAGE_COLOR_HEADER, which also enables
                // the same-domain split in onNewUrl. Type 1 only stores the bottom colour. Any
                // type triggers updateHomeState.
                App.runOnBrowserActivity {
                    if (type == 0) {
                        mStateBarView!!.setBackgroundColor(color)
                        PAGE_COLOR_HEADER = color
                    } else if (type == 1) {
                        PAGE_COLOR_BOTTOM = color
                    }
                    it.updateHomeState()
                }
            }

            override fun onFinished(view: View?, url: String?) {
                // Records history when loading finishes. Exceptions are caught so the page-change
                // broadcast below still happens.
                initViewFinished()
                App.runOnBrowserActivity {
                    try {
                        PAGE_URL = url ?: ""
                        var titles = mWeb?.getTitle() ?: ""
                        urlLoadTime = System.currentTimeMillis()
                        //记录历史
                        if (titles.length > 1) {
                            mWeb!!.let { web ->
                                if (!web.config!!.enableNoRecord) {
                                    var title = getTitle()
                                    var url = getUrl()
                                    val sql = LitePal.where("url=? and name=?", url, title).findFirst(HistorySql::class.java) ?: HistorySql()
                                    sql.name = title
                                    sql.type = 2
                                    sql.url = url
                                    sql.time = System.currentTimeMillis()
                                    sql.save()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                    Manager.onPageChagne(this@WebPage)
                }
            }

            // Decides how a request to open an external app is handled, based on the host of the
            // current page rather than on the target URL.
            override fun onOpenThireApp(url: String) {
                App.runOnBrowserActivity {
                    val thirkyUrls = arrayOf("browser-home.example", "uland.taobao.com");
                    val noDownTipTh = arrayOf("m.baidu.com", "m.jianshu.com");
                    val url1 = url;
                    val mUrl = getUrl();
                    var type = 0;

                    // Nothing happens when either the target or the current page URL is empty.
                    if (StrUtils.isEmpty(url1) || StrUtils.isEmpty(mUrl)) return@runOnBrowserActivity

                    // The host is the text after "://" cut at the first "/"; if that cut is blank,
                    // the text after "://" is kept.
                    var murlHost = mUrl.substringAfter("://")
                    var murlHost1 = murlHost.substringBefore("/")
                    if (!StrUtils.isBlank(murlHost1)) {
                        murlHost = murlHost1;
                    }

                    // 显示打开第三方应用的提示栏
                    var pendListener: (Boolean) -> Unit = { _: Boolean ->
                        if (mTipsView == null) {
                            mTipsView = CountdownTipView(ctx)
                            mTipsView!!.id = R.id.openappTipsView
                            mRoot.addView(mTipsView)

                            var c = mTipsView!!.layoutParams as RelativeLayout.LayoutParams
                            c.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            c.width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                        mTipsView?.let {
                            var listener = object : CountdownTipView.TipViewListener {
                                override fun onClick(id: Int, b: Boolean) {
                                    // Button 0 remembers the current page host in
                                    // WebUtils.pendingUrls so later requests from that host open
                                    // without a prompt, then fires an ACTION_VIEW intent for the
                                    // target if it has at least 5 characters.
                                    if (id == 0) {
                                        //立即前往
                                        val pageUrl = getUrl()
                                        WebUtils.pendingUrls.add(
                                            pageUrl.substringAfter("://").substringBefore("/")
                                                .let {
                                                    if (!StrUtils.isBlank(it)) {
                                                        it;
                                                    } else {
                                                        pageUrl.substringAfter("://");
                                                    }
                                                } ?: pageUrl)
                                        App.runOnCurrentActivity {
                                            try {
                                                if (url1.length >= 5) {
                                                    var in1 = Intent();
                                                    in1.setAction(Intent.ACTION_VIEW)
                                                    in1.setData(Uri.parse(url1))
                                                    it.startActivity(in1)
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    } else if (id == 1) {
                                        // Button 1 sets the shared downloadEnabled flag, which
                                        // makes every later request from any page return before
                                        // prompting.
                                        WebUtils.downloadEnabled = true;
                                    }
                                    // Both choices and close() remove and forget the bar so the
                                    // next prompt builds a new one.
                                    mTipsView?.let {
                                        mRoot.removeView(mTipsView)
                                        mTipsView = null;
                                    }
                                }

                                override fun close() {
                                    mTipsView?.let {
                                        mRoot.removeView(mTipsView)
                                        mTipsView = null;
                                    }
                                }
                            }
                            it.visibility = View.VISIBLE
                            it.listener = listener
                            (it.`_$_findCachedViewById`(ViewIds.buttonOpen) as TextView?)!!
                                .setOnClickListener(DialogClickListener(0, it, listener))
                            (it.`_$_findCachedViewById`(ViewIds.buttonCancel) as TextView?)!!
                                .setOnClickListener(DialogClickListener(1, it, listener))
                            it.timer.start(8, 1000)
                        }
                    }

                    if (StrUtils.isEmpty(murlHost)) return@runOnBrowserActivity

                    // Checks run in order: the first host list opens the app and goes back; the
                    // second list is ignored silently; downloadEnabled suppresses everything; a
                    // remembered host opens directly; anything else shows the prompt. The loops
                    // are bounded at 2, matching the array sizes.
                    for (i in 0 until 2) {
                        if (murlHost == thirkyUrls[i]) {
                            App.runOnCurrentActivity(WebUtils.OpenThirdUrlAndGoBackAction(url1))
                            return@runOnBrowserActivity
                        }
                    }
                    for (i in 0 until 2) {
                        if (murlHost == noDownTipTh[i]) return@runOnBrowserActivity
                    }
                    if (WebUtils.downloadEnabled) return@runOnBrowserActivity
                    for (s in WebUtils.pendingUrls) {
                        if (StrUtils.isEqual(murlHost, s)) {
                            type = 1;
                            App.runOnCurrentActivity(
                                WebUtils.OpenThirdUrlAction(
                                    url1
                                )
                            )
                            return@runOnBrowserActivity
                        }
                    }
                    // Reached only when no remembered host matched; the prompt is scheduled
                    // through the single-thread runner with pendListener as its callback.
                    if (type == 0) App.runOnSingleThread(
                        WebUtils.ShowThirdAppTipsAction(pendListener)
                    )
                }
            }

            override fun onStart() {
                // Clearing the events at the start of each page load lets onLoadRes add a fresh
                // "VIDEOS" entry for the new page.
                clearEvent()
            }

            override fun scroll(x: Float, y: Float) {
                // Pull-to-refresh is disabled while the web content is scrolled and re-enabled by
                // scrollToTop.
                mSwipe?.setEnabled(false);
            }

            override fun scrollToTop() {
                mSwipe?.setEnabled(true)
            }

            // Closing only tells the core. Opening requires ininElementDebugMode to succeed,
            // otherwise a "not loaded yet" toast is shown. The first open adds a 300dp panel at
            // the bottom, routes element selection to it, and makes the content sit ABOVE it.
            override fun openElementDebugMode(b: Boolean) {
                App.runOnBrowserActivity {
                    if (!b) {
                        mWeb?.closeElementDebugMode()
                    } else mWeb!!.let { web ->
                        if (!web.ininElementDebugMode()) {
                            App.toast("未加载完毕")
                        } else {
                            if (mElementDebugCodeView == null && mWeb != null) {
                                mElementDebugCodeView = ElemDebugView(it, ElementDebugPresenter(mWeb!!,this@WebPage))
                                mElementDebugCodeView!!.id = R.id.elemView
                                mWeb!!.nElementSelectCallbackListener = WebUtils.ElemDebugSelectListener(this@WebPage)
                                var mrLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(it, 300))
                                mrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                mRoot.addView(mElementDebugCodeView, mrLayoutParams)
                                var mFatherView: View? = mSwipe ?: mFrame
                                if (mFatherView != null) {
                                    (mFatherView.layoutParams as RelativeLayout.LayoutParams).addRule(
                                        RelativeLayout.ABOVE,
                                        R.id.elemView
                                    )
                                }
                            }
                            // Called again after the panel exists, even on the first open, before
                            // syncing the select button state.
                            mWeb!!.ininElementDebugMode()
                            mElementDebugCodeView?.setSelectButtonState(b)
                        }
                    }

                }
            }
        }

        // MWebKt is chosen only when arguments exist, their "core" is 0 and AppInfo.webviewCore is
        // 0; newItemX5 sets core to 1, so it always gets XWebKt.
        var c = if (arguments != null &&
            arguments!!.getInt("core", 0) == 0 && AppInfo.webviewCore == 0
        ) {
            MWebKt(ctx,evListener!!)
        } else {
            XWebKt(ctx,evListener!!)
        }

        mWeb = c
        // Lets the core ask the page's touch handling to stop intercepting slides.
        mWeb?.nRequestDisallowInterceptTouchEventListener = touchSlideStateListener
    }



    /**
     * "logcat" returns the loaded resource list as JSON; with no core Gson serialises null as
     * "null".
     */
    override fun getPageContent(sign: String): String? {
        return when (sign) {
            "logcat" -> Gson().toJson(
                mWeb?.webData?.resList
            )
            else -> super.getPageContent(sign)
        }
    }

    /**
     * "code" fetches the page HTML asynchronously from the core; other signs wrap the synchronous
     * getPageContent result, using "" for null.
     */
    override fun getPageContent(sign: String, callback: (String) -> Unit) {
        when(sign){
            "code" -> mWeb?.getHtml(callback)
            else -> callback(getPageContent(sign) ?: "")
        }
    }

    override fun sendSign(sign: String) {

        // Builds the video list off the UI thread: each video resource is parsed with the site
        // regex (or null), and links already in the list are skipped.
        if (sign == "showVidoes") {

            App.runOnListThread {
                val vlist = arrayListOf<ListItem>()
                var videoEqReg = mWeb?.config?.videoEqReg
                videoEqReg = if(!StrUtils.isEmpty(videoEqReg)){
                    mWeb!!.config!!.videoEqReg
                }else null

                mWeb!!.webData!!.resList!!.forEach { webResItem ->
                    if (webResItem.isVideo) {
                        UrlParser.parseLink(webResItem.url,videoEqReg){ link, type ->
                            if (!vlist.any { item ->
                                    link == item.url
                                }) {
                                ListItem().apply {
                                    this.url = link
                                    this.name = type
                                    // With no type from the parser, the name is the URL cut before
                                    // any "?" and then after the last "/".
                                    if (this.name == "") {
                                        this.name = this.url!!.let { url ->
                                            when {
                                                url.contains("?") -> url.substringBefore("?")
                                                else -> url
                                            }
                                        }!!.substringAfterLast("/") ?: PAGE_NAME
                                    }
                                    vlist.add(this)
                                }
                            };
                        }
                    }
                }

                // The dialog is shown only when at least one link was found; it receives the page
                // name, sign, current URL as referer and the list.
                if (vlist.size > 0) {
                    App.runOnCurrentActivity {

                        val name = PAGE_NAME;
                        val sign = PAGE_SIGN;
                        val referer = getUrl();
                        val dialog = VideoScreenDialog();
                        dialog.arguments = Bundle();
                        dialog.arguments!!.putString("name", name);
                        dialog.arguments!!.putString("sign", sign);
                        dialog.arguments!!.putString("referer", referer);
                        dialog.arguments!!.putSerializable("listObj", vlist)
                        dialog.show(it.supportFragmentManager, null)
                    }

                }
            }
        } else {
            super.sendSign(sign)
        }

    }

    override fun onStart() {
        super.onStart()

        // Setting isPreLoad after the first start makes a later onCreateView reuse mRoot instead
        // of reading arguments again.
        load()

        isPreLoad = 2
    }

    private fun load() {
        // Does nothing until a core exists and arguments are set, so it also does not fire the
        // completion callback.
        if (mWeb == null || arguments == null) return

        // Loads only while the core has no URL, so restarting a page that already shows content
        // keeps it. The config is reloaded for the target URL first.
        if (getUrl() == "") {
            val url = arguments?.getString("url") ?: ""
            mWeb!!.ininConfig(mWeb?.config!!.reloadConfig(url))
            // A mimeType argument means "url" carries the content itself for loadData; otherwise a
            // non-empty url is navigated with its referer and optional POST body.
            if (arguments?.getString("mimeType") != null) {
                mWeb?.loadData(
                    arguments?.getString("url") ?: "",
                    arguments?.getString("mimeType"),
                    arguments?.getString("encoding")
                )
            } else if (url != "") {
                load(url, arguments?.getString("referer") ?: "", arguments?.getString("post"))
            }
        }

        // Runs even when nothing was loaded, which is how the blank-page factory receives its
        // core.
        initWebCompleteCallback?.invoke(mWeb!!)
        initWebCompleteCallback = null
    }

    private fun load(url: String, referer: String, post: String? = null) {
        // javascript: URLs are evaluated in the current document and leave PAGE_URL unchanged;
        // real URLs set PAGE_URL before loading and broadcast it.
        if (!URLUtil.isJavaScriptUrl(url)) {
            PAGE_URL = url
            mWeb?.loadUrl(url, referer, post)
            Manager.onPageChagne(this)
        } else {
            mWeb!!.evaluateJavascript(url)
        }
    }

    override fun onResume() {
        super.onResume()
        mWeb?.onResume()
    }

    override fun onPause() {
        super.onPause()
        if (mWeb != null) {
            mWeb!!.onPause()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views are detached and the core killed, but mRoot itself stays initialised for reuse by
        // onCreateView.
        mRoot.removeAllViews()
        mSwipe?.removeAllViews();
        mFrame?.removeAllViews()
        mWeb?.onKill();
        mWeb = null;
    }

    override fun onBack(): Boolean {
        // Back is consumed only while the core has history; otherwise false lets the caller handle
        // it.
        if (canGoBack()) {
            goBack()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Reuse path after a first start: only the contents are rebuilt, and the page fields keep
        // their current values.
        if (isPreLoad != 0 && this@WebPage::mRoot.isInitialized) {
            initView();
            return mRoot;
        }

        PAGE_KEYWORD = arguments?.getString("keyword") ?: ""
        PAGE_URL = arguments?.getString("url") ?: ""
        PAGE_COLOR_HEADER = arguments?.getInt("HEADCOLOR", 0) ?: 0
        PAGE_ENGINE = arguments?.getInt("engineId")?: 0

        // The bar starts at 20 before any progress event arrives.
        PAGE_PROGRESS = 20
        mRoot = RelativeLayout(inflater.context)
        mRoot.setBackgroundColor(App.getColor(R.color.back))
        initView();
        return mRoot
    }

    /**
     * The rebuild is posted to the current activity, so mRoot may not exist yet when it runs,
     * hence the guard. Each run kills the old core and creates a new one; only the status strip is
     * kept.
     */
    private fun initView() {
        //因为异步，所以需要判断是否还有父控件
        App.runOnCurrentActivity { ctx ->
            if (!this@WebPage::mRoot.isInitialized) return@runOnCurrentActivity
            mRoot.removeAllViews()
            if (mSwipe != null) {
                mSwipe?.removeAllViews();
                mSwipe = null
            }
            if (mFrame != null) {
                mFrame?.removeAllViews()
                mFrame = null;
            }
            if (mWeb != null) {
                mWeb?.onKill()
            }

            if (mStateBarView == null) {
                mStateBarView = StateBarView(ctx)
                mStateBarView!!.id = R.id.statebar
                mStateBarView!!.setBackgroundColor(
                    if (PAGE_COLOR_HEADER != 0) PAGE_COLOR_HEADER else App.getColor(
                        R.color.back
                    )
                )
                mRoot.addView(mStateBarView)
            }else{
                if(mStateBarView!!.parent == null)mRoot.addView(mStateBarView)
            }

            ininWeb()

            // The frame always wraps the core at full size; its id is shared by every rebuild.
            mFrame = FrameLayout(ctx).also {
                it.addView(mWeb as View)
                (mWeb as View).layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                it.id = R.id.frame;
            }

            if (AppInfo.enableDownRefresh) {
                mSwipe = MySwipeRefreshLayout(ctx).also {
                    it.setOnRefreshListener {
                        onReload()
                    }
                    it.id = R.id.swipe;
                    it.addView(mFrame)
                    it.isEnabled = true
                }
            }

            (if (mSwipe != null) {
                mRoot.addView(
                    mSwipe,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                mSwipe!!.layoutParams;
            } else {
                mRoot.addView(
                    mFrame,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                mFrame!!.layoutParams;
            } as RelativeLayout.LayoutParams).run {
                this.addRule(RelativeLayout.BELOW, R.id.statebar)
            }
        }
    }

    override fun onReload() {
        super.onReload();

        // The debug panel is tied to the core being replaced, so it is closed before the rebuild.
        if (mElementDebugCodeView != null) {
            WebUtils.closeElementDebug(this)
        }

        // Rebuild, resume, then load; load only starts a load when the current core has no URL.
        initView();
        mWeb?.onResume()
        load();
    }


    override fun addBookmark() {
        // Shows an "added" or "failed" toast from the result flag.
        RecordUtils.addWebBookmark(getTitle(), getUrl(), {
            if (it) App.toast("已添加") else App.toast("添加失败");
        })
    }

    val adblockList: List<WebResItem>?
        get() {
            // Null when there is no core or no adblock data.
            return mWeb?.webData?.adblockCompleteData;
        }

    val runScriptList: List<WebScriptPutState>?
        get() {
            // Null without a core or without a page sign; otherwise the scripts WebUtils matches
            // for that sign and the current URL.
            return if(mWeb != null){
                mWeb!!.pageSign?.let { sign ->
                        val url = mWeb?.getUrl() ?: ""
                        WebUtils.matchScripts(sign, url)
                }
            } else {
                null
            }
        }

    fun canGoBack(): Boolean {
        return mWeb?.canGoBack() ?: false
    }

    fun canGoForward(): Boolean {
        return mWeb?.canGoForward() ?: false
    }

    fun goForward() {
        mWeb?.goForward()
    }

    fun goBack() {
        mWeb?.goBack()
    }


    /**
     * Set to the finish time in onFinished.
     */
    private var urlLoadTime = 0L

    fun getUrl(): String {
        // Both getters return "" when there is no core.
        return mWeb?.getUrl() ?: "";
    }

    fun getTitle(): String {
        return mWeb?.getTitle() ?: "";
    }

    var ua: String
        get() = mWeb?.ua.toString();
        set(v) {
            mWeb?.ua = v;
        }

    fun openElementDebugMode(b: Boolean) {
        evListener?.openElementDebugMode(b)
    }

    fun putScript(item: ScriptItem) {
        // Injects the script into the current core; without a core it does nothing, and the
        // completion callback is empty.
        mWeb?.let {
            WebUtils.putScript(it,item){
            }
        }
    }

    companion object {

        /**
         *
         * @param url 目标链接
         * @param engineId 引擎id
         * @param keyword 关键词
         */
        fun newItem(url: String, referer: String, engineId: Int, keyword: String?, post: String = ""): WebPage {
            val pageItem = WebPage().apply {
                arguments = Bundle().also {
                    it.putString("url", url)
                    if (!StrUtils.isBlank(referer)) it.putString("referer", referer);
                    it.putString("keyword", keyword)
                    it.putInt("engineId", engineId);
                    if(post.length > 0) it.putString("post", post);
                }
            }
            return pageItem;
        }

        /**
         *
         * @param url 目标链接
         * @param headcolor 主界面颜色
         */
        fun newItem(url: String, referer: String, headcolor: Int): WebPage {
            val pageItem = WebPage().apply {
                arguments = Bundle().also {
                    it.putString("url", url)
                    if (!StrUtils.isBlank(referer)) it.putString("referer", referer);
                    it.putInt("HEADCOLOR", headcolor)
                }
            }
            return pageItem;
        }

        /**
         * 创建一个空白页面
         */
        fun newItem(initWebCompleteCallback: (WebKt) -> Unit): WebPage {
            val pageItem = WebPage().apply {
                this.initWebCompleteCallback = initWebCompleteCallback
                arguments = Bundle().also {
                    it.putString("url", "")
                }
            }
            return pageItem;
        }

        /**
         * A null mimeType is stored as null, so load falls back to navigating url normally.
         */
        fun newItem(url: String, referer: String, mimeType: String?,encoding: String?): WebPage {
            val pageItem = WebPage().apply {
                arguments = Bundle().also {
                    it.putString("url", url)
                    if (!StrUtils.isBlank(referer)) it.putString("referer", referer);
                    it.putString("mimeType",mimeType)
                    it.putString("encoding",encoding)
                }
            }
            return pageItem;
        }

        /**
         * core=1 forces XWebKt regardless of AppInfo.webviewCore.
         */
        fun newItemX5(url: String): WebPage {
            val pageItem = WebPage().apply {
                arguments = Bundle().also {
                    it.putInt("core", 1)
                    it.putString("url", url)
                }
            }
            return pageItem;
        }
    }

}
