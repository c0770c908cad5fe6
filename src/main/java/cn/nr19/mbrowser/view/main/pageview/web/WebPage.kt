/*
 * Hosts one browser tab as a Page fragment. The newItem factories pack a url, referer, header
 * colour, engine, keyword or mime data into arguments, and onCreateView copies them into the
 * PAGE_* fields and builds a status bar above a frame that wraps the web core. ininWeb creates a
 * WebEvent listener and hands it to the WebKt core chosen by AppInfo.webviewCore, so load
 * progress, titles, colours, ad counts, found videos and third-party app links flow back into the
 * page fields and Manager. onStart loads the argument url only while the core has none, and
 * onReload rebuilds the whole view tree before loading again; onDestroyView kills the core and
 * clears mWeb.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.RelativeLayout

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.NavEventItem
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.dialog.VideoScreenDialog
import cn.wellalix.page.Page
import cn.wellalix.page.StateBarView
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.utils.FloatPlayerUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.PageUtils
import cn.wellalix.utils.RecordUtils
import cn.wellalix.widget.MySwipeRefreshLayout
import cn.wellalix.widget.OpenAppTipsView
import cn.wellalix.widget.elemDebug.ElemDebugView
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import cn.nr19.mbrowser.view.main.pageview.web.mvue.MWebKt
import cn.nr19.mbrowser.view.main.pageview.web.mvue.XWebKt
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UUrl

import com.google.gson.Gson

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

class WebPage: Page() {

    /**
     * Root container returned by onCreateView. It is lateinit, so initView checks isInitialized
     * before touching it, and every rebuild empties it first.
     */
    lateinit var mRoot: RelativeLayout

    /**
     * Wraps the web core. A new one is made on every initView pass and given id R.id.frame.
     */
    var mFrame: FrameLayout ?= null



    var mTextSearceView: View ?= null
    /**
     * When non-null, onReload closes the element debug tools before rebuilding the views.
     */
    var mElementDebugCodeView: ElemDebugView?=null

    /**
     * Active web core. It is null before ininWeb runs and after onDestroyView, so most accessors
     * use safe calls and fall back to empty strings, false or null.
     */
    var mWeb: WebKt?=null
    var mStateBarView: StateBarView?=null
    /**
     * Created only when AppInfo.enableDownRefresh is on; otherwise it stays null and the frame
     * sits directly in mRoot.
     */
    var mSwipe: MySwipeRefreshLayout ?= null

    /**
     * One-shot hook that receives the core at the end of load() and is then cleared, so it fires
     * only once.
     */
    var initWebCompleteCallback : ((WebKt) -> Unit)? = null

    /**
     * Created lazily by onOpenThireApp and removed again as soon as the user answers or closes it.
     */
    var  mTipsView:OpenAppTipsView?=null

    val adblockList get() = mWeb?.adblockList

    /**
     * This is empty while there is no core or no loaded page, and load() treats that empty value
     * as the sign that the argument url still has to be loaded.
     */
    val url get() = mWeb?.getUrl()?:""

    val title get() = mWeb?.getTitle()?:""

    /**
     * Because toString is applied to a nullable value, the getter returns the text "null" when
     * mWeb or its ua is null. The setter does nothing without a core.
     */
    var ua: String get() = mWeb?.ua.toString()
        set(value) {mWeb?.ua = value}


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Missing arguments default to "" for keyword and url and to 0 for header colour and
        // engine. A header colour of 0 makes initView use R.color.back instead.
        this.PAGE_KEYWORD = arguments?.getString("keyword")?:""
        this.PAGE_URL = arguments?.getString("url")?:""
        this.PAGE_COLOR_HEADER = arguments?.getInt("HEADCOLOR", 0)?:0
        this.PAGE_ENGINE = arguments?.getInt("engineId")?:0

        mRoot = RelativeLayout(inflater.context).apply {
            setBackgroundColor(App.getColor(R.color.transparent))
        }

        initView()

        return mRoot

    }


    /**
     * Shared by ininWeb, which replaces it on every call, and by openElementDebugMode, which
     * forwards to it.
     */
    private var evListener: WebEvent? = null

    /**
     * Rebuilds the view tree from scratch, which is why onReload also calls it: the old swipe
     * layout and frame are emptied, the old core is killed, and ininWeb makes a fresh one.
     */
    private fun initView(
    ) {


        App.un {

            if (!this::mRoot.isInitialized) return@un
            mRoot.removeAllViews()

            mSwipe?.removeAllViews()
            mSwipe = null

            mFrame?.removeAllViews()
            mFrame = null

            // The old core is shut down here because ininWeb overwrites mWeb a few steps later.
            mWeb?.onKill()




            // The status bar survives rebuilds. It is created once with id statebar, which the
            // frame or swipe layout is placed BELOW. On later passes it is only re-added, because
            // mRoot.removeAllViews detached it.
            if (mStateBarView == null) {
                mStateBarView = StateBarView(it)
                mStateBarView!!.id = R.id.statebar

                if (PAGE_COLOR_HEADER != 0){
                    mStateBarView!!.setBackgroundColor(PAGE_COLOR_HEADER)
                }else{
                    mStateBarView!!.setBackgroundColor(App.getColor(R.color.back))
                }

                mRoot.addView(
                    mStateBarView
                )
            }else{
                if (mStateBarView!!.parent == null){
                    mRoot.addView(
                        mStateBarView
                    )
                }
            }






            // This must run before the frame is built, since the frame adds mWeb as its child.
            ininWeb()

            mFrame =  FrameLayout(it).apply {

                addView(
                    mWeb
                )

                id = R.id.frame

            }

            // With pull-to-refresh on, the chain is mRoot > mSwipe > mFrame > mWeb; otherwise it
            // is mRoot > mFrame > mWeb. In both cases the direct child of mRoot gets the BELOW
            // statebar rule.
            if (AppInfo.enableDownRefresh) {

                mSwipe = MySwipeRefreshLayout(it)
                mSwipe!!.apply {
                    // Pulling triggers onReload, which rebuilds the whole tree. The spinner is
                    // stopped in onProgressChanged once progress passes 90.
                    setOnRefreshListener {
                        onReload()
                    }
                    id = R.id.swipe

                    addView(mFrame!!)

                    isEnabled = true

                    // addView returns Unit, so inside the trailing apply, layoutParams resolves to
                    // mSwipe from the enclosing apply. The BELOW rule is therefore set on the
                    // swipe layout.
                    mRoot.addView(
                        mSwipe,
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        (layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
                    }

                }
            }else {

                mRoot.addView(
                    mFrame,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                (mFrame!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)

            }









        }


    }



    /**
     * Builds the event listener and the core that reports to it. AppInfo.webviewCore 0 gives
     * MWebKt and any other value gives XWebKt.
     */
    internal fun ininWeb(
    ) {


        evListener = object : WebEvent() {


            /**
             * 加载一个新链接时调用
             */
            override fun onNewUrl(webView: View?, url: String, referer: String): Boolean {
                // Example: a page opened from a.com/x with a header colour of 0xFF2196F3 follows a
                // link to a.com/y. If J.eq passes on the two domain names and Manager.kkUrl
                // returns false, a new WebPage with the same colour is opened through
                // PageUtils.newPage. If kkUrl returns true, nothing more happens. Pages with
                // header colour 0, or links to other domains, go to Manager.loadReferer instead.
                if (PAGE_COLOR_HEADER != 0 &&
                    J.eq(UUrl.getDomainName(url), UUrl.getDomainName(PAGE_URL))){
                    if (!Manager.kkUrl(url)) {
                        var i = newItem(url,referer, PAGE_COLOR_HEADER)
                        PageUtils.newPage(
                            i
                        )
                    }
                }else {
                    Manager.loadReferer(url, referer)
                }
                // Every branch reports true back to the core.
                return true
            }

            override fun onProgressChanged(webView: View?, progress: Int) {
                PAGE_PROGRESS = progress
                // Progress 91 and above stops the refresh spinner on the UI thread; every report
                // also calls Manager.onPageChange.
                if (progress > 90)
                    App.uiThread { mSwipe?.isRefreshing = false }
                Manager.onPageChange()
            }

            override fun onStart() {
                // Clears the page's events at each load start. onLoadRes can add a VIDEOS entry
                // again once a video is found on the new page.
                clearEvent()
            }

            override fun onFinished(webView: View?, url: String?) {
                initViewFinished()

                App.uiThread {
                    try {
                        PAGE_URL = url?:""
                        val title  = mWeb?.getTitle()?:""
                        urlLoadTime = System.currentTimeMillis()
                        // History is recorded only when the title has at least two characters and
                        // the config's enableNoRecord is off. Any exception is printed, and
                        // Manager is still notified afterwards.
                        if (title.length > 1 && !mWeb!!.config.enableNoRecord) {

                            RecordUtils.addHistory(this@WebPage)

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    Manager.onPageChagne(this@WebPage)



                }





            }

            // Any scroll report disables pull-to-refresh, and only scrollToTop re-enables it, so a
            // downward swipe in mid-page scrolls instead of refreshing.
            override fun scroll(contentHeight: Float, curPosition: Float) {
                if (mSwipe != null) {
                    mSwipe!!.isEnabled = false
                }
            }

            override fun scrollToTop() {
                if (mSwipe != null){
                    mSwipe!!.isEnabled = true
                }
            }


            override fun onReceivedTitle(
                title: String,
                url: String?
            ) {


                initViewFinished()

                PAGE_NAME = title
                // The url falls back to the core's nUrl, then to "".
                PAGE_URL =  url?:mWeb?.nUrl?:""

                Manager.onPageChagne(this@WebPage)

            }



            override fun openElementDebugMode(bool: Boolean) {
                App.uiThread {
                   // If the first ininElementDebugMode check fails, only a message is shown. On
                   // success the tool view is shown and the check is run a second time.
                   if (!bool) {
                       mWeb?.closeElementDebugMode()
                   }else{
                       if (!mWeb!!.ininElementDebugMode()){
                           App.echo("未加载完毕")
                       }else {
                           WebUtils.showElemView(it,this@WebPage)
                           mWeb!!.ininElementDebugMode() //显示工具后再次初始化
                           mElementDebugCodeView?.setSelectButtonState(bool)

                       }
                   }
                }
            }



            override fun colorChanged(type: Int, color: Int) {
                App.uiThread {
                    // Type 0 repaints the status bar and stores the header colour, and type 1
                    // stores the bottom colour. Any other type only triggers it.onPageChange.
                    if (type == 0){
                        mStateBarView!!.setBackgroundColor(color)
                        PAGE_COLOR_HEADER = color
                    }else if (type == 1) {
                        PAGE_COLOR_BOTTOM = color

                    }
                    it.onPageChange()
                }
            }



            override fun onInterceptAdSizeChange(size: Int) {
                PAGE_AD_SIZE = size
                Manager.onPageChagne(this@WebPage)
            }



            override fun onLoadRes(item: WebResItem, header: Map<String, String>?) {

                for (ev in this@WebPage.eventList){
                    // The return leaves onLoadRes entirely, so once a VIDEOS event exists no
                    // further resources are examined.
                    if (ev.sign == "VIDEOS") return

                }

                App.thread2 {

                    // An empty videoEqReg is passed as null to UUrl.getVideoUrl; a resource counts
                    // as a video only when that call returns non-null.
                    var videoEqReg = if (!J.empty(mWeb?.config?.videoEqReg)) mWeb!!.config.videoEqReg else null


                    val url = UUrl.getVideoUrl(
                        item.url,
                        videoEqReg
                    )

                    if (url != null) {



                        App.log("video", url, item.url)

                        val ev = NavEventItem().apply {
                            page = PAGE_SIGN
                            sign = "VIDEOS"
                            icon = "m:ic_play"
                            btn = 1
                            funt = "page:showVidoes"

                        }
                        addEvent(ev);onRefreshPage()

                        // With the floating ball on, urls ending in mp4, avi or wmv are first
                        // probed with a connection whose Content-Type must start with "video". A
                        // missing or other type, or any exception, returns from the thread block
                        // without starting the player. Other extensions skip the probe.
                        if (AppInfo.floatingBallEnabled){



                            val ext = UUrl.getFileExt(url)

                            if (ext == "mp4" || ext == "avi" || ext== "wmv") {
                                var opened: URLConnection? = null
                                try {
                                    val u = URL(url)
                                    val conn: URLConnection = u.openConnection()
                                    opened = conn
                                    val contentType = conn.contentType
                                    if (contentType == null || !contentType.startsWith("video")) return@thread2
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return@thread2
                                } finally {
                                    (opened as? HttpURLConnection)?.disconnect()
                                }
                            }

                            App.un { FloatPlayerUtils.start(url,header)}
                        }



                    }


                }


            }

            override fun onOpenThireApp(url: String) {
                App.uiThread {
                    // The callback adds the tips view once, aligned to the bottom of mRoot at full
                    // width, and then shows the prompt.
                    WebUtils.openThirdUrl(this@WebPage.url,url){
                        if (mTipsView == null){
                            mTipsView = OpenAppTipsView(ctx as Context)
                            mTipsView?.id = R.id.openappTipsView
                            mRoot.addView(mTipsView!!)
                            (mTipsView?.layoutParams as RelativeLayout.LayoutParams).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                width = ViewGroup.LayoutParams.MATCH_PARENT
                            }
                        }
                        mTipsView?.showTips(object : OpenAppTipsView.OnShowWebOpenTipsListener{
                            override fun onClick(id: Int,record:Boolean) {

                                // Choice 0 adds the current page's host to WebUtils.nWhileLink and
                                // opens the url; choice 1 sets WebUtils.banLink. Either way the
                                // tips view is removed and cleared.
                                if (id == 0) {
                                    WebUtils.nWhileLink.add(UUrl.getUrlHost(this@WebPage.url))
                                    App.log("openurl",url)
                                    App.un { UUrl.open2(it,url) }
                                }else if (id ==1) {
                                    WebUtils.banLink = true
                                }

                                if (mTipsView != null) {
                                    mRoot.removeView(mTipsView!!)
                                    mTipsView = null
                                }
                            }

                            override fun close() {
                                if (mTipsView != null) {
                                    mRoot.removeView(mTipsView!!)
                                    mTipsView = null
                                }
                            }
                        })

                    }
                }
            }



        }

        mWeb = if (AppInfo.webviewCore == 0){
            MWebKt(ctx,evListener!!)
        }else{
            XWebKt(ctx,evListener!!)
        }


        // The touch-slide listener from Page is attached after every core is created, since each
        // rebuild makes a new core.
        mWeb?.setNRequestDisallowInterceptTouchEventListener(
            getTouchSlideStateListener()
        )

    }


    override fun onStart() {
        super.onStart()
        // This runs on every start, but load() skips loading once the core already has a url, so
        // returning to the tab does not reload it.
        load()
    }

    private fun load(
    ) {

        // The loading steps are skipped once the core reports a url. The config is reloaded for
        // the argument url first. When a mimeType argument exists, the "url" argument is passed to
        // loadData as the content itself.
        if (mWeb == null || arguments == null) return


        if (url == "") {

            var url = arguments?.getString("url")?:""
            //按链接重新载入配置
            mWeb!!.ininConfig(mWeb!!.config.reloadConfig(url))

            if (arguments?.getString("mimeType")!=null){
                mWeb?.loadData(arguments?.getString("url")?:"",
                    arguments?.getString("mimeType"), arguments?.getString("encoding"))
            }else if (url != ""){
                load(url,arguments?.getString("referer")?:"")
            }

        }

        // The callback runs even when nothing was loaded. For example, newItem(callback) stores
        // url "", so both load branches are skipped and the caller receives a blank core.
        initWebCompleteCallback?.invoke(mWeb!!)
        initWebCompleteCallback = null


    }

    private fun load(t: String,referer:String) {

        // javascript: urls are evaluated in the current page instead of navigating, so PAGE_URL
        // and Manager are left unchanged.
        if (!URLUtil.isJavaScriptUrl(t)) {
            PAGE_URL = t
            mWeb?.loadUrl(t,referer)
            Manager.onPageChagne(this)
        }else{
            mWeb!!.evaluateJavascript(t)
        }
    }




    override fun onReload() {
        super.onReload()

        // The order matters: the debug tools are closed first, then initView kills the old core
        // and builds a new one, and only then are resume and load() run on it.
        if (mElementDebugCodeView !=null){
            WebUtils.closeElementDebugTools(this)
        }

        initView()


        mWeb?.onResume()

        load()
    }



    fun canGoBack(): Boolean {
        return mWeb?.canGoBack()?:false
    }

    fun canGoForward(): Boolean {
        return mWeb?.canGoForward()?:false
    }

    fun goBack() {
        mWeb?.goBack()
    }





    fun goForward() {

        mWeb?.goForward()

    }




    companion object {

        /**
         * Each factory stores "url". The referer is stored only when J.empty2(referer) is false,
         * and load() reads a missing referer as "".
         */
        fun newItem(url: String,referer:String, engineId: Int, keyword: String): WebPage {
            return WebPage().apply {
                val o = Bundle()
                o.putString("url", url)

                if (!J.empty2(referer)) o.putString("referer", referer)

                o.putString("keyword", keyword)
                o.putInt("engineId", engineId)
                arguments = o
            }
        }

        fun newItem(url: String,referer:String, type: String, encoding: String): WebPage {
            return WebPage().apply {
                val o = Bundle()
                o.putString("url", url)
                if (!J.empty2(referer)) o.putString("referer", referer)
                o.putString("mimeType", type)
                o.putString("encoding", encoding)
                arguments = o
            }
        }

        fun newItem(url: String,referer:String, headColor: Int): WebPage {
            return WebPage().apply {
                val o = Bundle()
                o.putString("url", url)
                if (!J.empty2(referer)) o.putString("referer", referer)
                o.putInt("HEADCOLOR", headColor)
                arguments = o
            }
        }

        fun newItem(initWebCompleteCallback: (WebKt) -> Unit): WebPage {
            return WebPage().apply {
                this.initWebCompleteCallback = initWebCompleteCallback
                arguments = Bundle()
                arguments!!.putString("url", "")
            }
        }


    }




    /**
     * 打开网页内元素选择调试模式
     */
    fun openElementDebugMode(bool:Boolean) {
        // Goes through the listener so the same UI-thread handling runs as when the core requests
        // it; before ininWeb has run it does nothing.
        evListener?.openElementDebugMode(bool)
    }


    fun putScript(item: ScriptItem){

        // Without a core the script is dropped.
        mWeb?.let {
            WebUtils.putScript(it,item) {}
        }


    }

    fun getRunScriptList(): List<WebScriptPutState>? {

        // Null when there is no core or the core has no pageSign.
        return mWeb?.pageSign?.let {
            WebUtils.getScriptList(it,mWeb?.getUrl()?:"")
        }

    }



    override fun getPageContent(sign: String): Any? {
        return when (sign) {
            "logcat" -> {

                val gson = Gson()
                // Gson writes the resource list as JSON, or the text "null" when there is no core.
                gson.toJson(mWeb?.nResList)
            }
            else -> super.getPageContent(sign)
        }
    }

    override fun getPageContent(sign: String, callback: (result: String) -> Unit) {

        // "code" hands the callback to getHtml. Signs other than "code" and "logcat" never call
        // the callback and, unlike the single-argument overload, are not passed to super.
        when (sign) {

            "code" -> {

                mWeb?.getHtml(callback)

            }
            "logcat" -> {

                val gson = Gson()
                var json = gson.toJson(mWeb?.nResList)
                callback(json)

            }

        }

    }




    private var urlLoadTime = 0L




    override fun addBookmark() {

        RecordUtils.addWebBookmark(
            title,
            url
        ) {}


    }



    override fun onDestroyView() {
        super.onDestroyView()
        mRoot.removeAllViews()
        mSwipe?.removeAllViews()
        mFrame?.removeAllViews()
        // The core is killed and set to null, so later lifecycle calls such as onResume and
        // onPause find no core and do nothing.
        mWeb?.onKill()
        mWeb = null
    }

    override fun onResume() {
        super.onResume()
        mWeb?.onResume()
    }

    override fun onPause() {
        super.onPause()
       mWeb?.onPause()
    }

    override fun onBack(): Boolean {

        // Returns false when the core cannot go back or is missing, leaving the back press to the
        // caller.
        if (canGoBack()){
            goBack();return true
        }

        return false
    }



    override fun sendSign(sign: String) {
        if (sign == "showVidoes"){
            // Builds a list of distinct video urls from the core's resources, in order of first
            // appearance. Example: if three resources map to u1, u2 and u1, the list is [u1, u2].
            // The dialog opens only when at least one was found.
            App.threadList(
                {

                    val list = ArrayList<String>()
                    var videoUrlEqReg = if (!J.empty(mWeb?.config?.videoEqReg)) mWeb!!.config.videoEqReg else null

                    for (item in mWeb!!.nResList)  {
                            val url = UUrl.getVideoUrl(item.url,videoUrlEqReg)
                            if (url != null) {
                                var have = false
                                for (s in list){
                                    if (s == url)  {
                                        have = true;break;}
                                }
                                if (have) continue

                                list.add(url)
                            }
                    }

                    if (list.size>0){
                        App.un {


                            VideoScreenDialog.create(
                                PAGE_SIGN,
                                url,
                                list

                            ).showAllowingStateLoss(it.supportFragmentManager,null)
                        }
                    }
                }
            )

        }else{
            super.sendSign(sign)
        }
    }

}
