/*
 * Wraps the Tencent X5 WebView and implements WebKt, so it keeps per-page state in webData and
 * config and hands most work to WebKt's default methods through super calls. The init block
 * connects the view and chrome clients and registers one WebMx bridge under several JavaScript
 * names. It also sets up the touch, long-click and download handlers, and ininConfig later applies
 * a WebConfigItem to settings and cookies. Each non-javascript load (loadUrl, loadData,
 * loadDataWithBaseURL, reload) calls onStart, which attaches the X5 callback client and extension
 * again. The extension proxy sends scroll and touch hooks to CallbackClient, which calls the
 * view's super_ methods, so the super_onOverScrolled override is where overscroll reaches the
 * event listener.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.ActionMode
import android.view.MotionEvent
import android.view.View
import app.web.listener.WebEventListener
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.State
import cn.wellalix.page.web.c.OnElementSelectCallbackListener
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebMx
import cn.wellalix.utils.net.NetUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewCallbackClient

/**
 * The only constructor takes a WebEventListener, so the view can't be inflated from XML; the lint
 * suppression covers that.
 */
@SuppressLint("ViewConstructor")
class XWebKt(context: Context, listener: WebEventListener) : WebView(context),
    WebKt {

    /**
     * Starts empty and isn't assigned anywhere in this class.
     */
    override var pageSign: String = ""
    override var ctx: Context = context
    override var nEventListener: WebEventListener? = listener

    //选定文本事件处理器
    override var nSelectTextAction: ActionMode? = null

    /**
     * Holds the current URL, load start time, load state and the hide-element string that onDraw
     * reads; init fills in its mWebMx.
     */
    override var webData = WebLoadData()
    //配置
    override var config = WebConfigItem()

    //选中菜单
    private var mActionMode: ActionMode? = null

    /**
     * super_onOverScrolled sets this to true on every overscroll, and nothing in this class resets
     * it.
     */
    override var isScroll: Boolean = false

    override var nElementSelectCallbackListener: OnElementSelectCallbackListener? = null

    override var nLckUrl: String? = null
    override var nLckTitle: String? = null
    override var nLckSrc: String? = null

    /**
     * When true, canGoBack reports false even if there is history to go back to.
     */
    override var banBack: Boolean = false

    //获取网页内容
    override var getHtmlListener: ((html: String) -> Unit)? = null

    override var nDownX: Float = 0f

    override var nDownY: Float = 0f

    /**
     * super_onOverScrolled calls this with !clampedX: true while horizontal scrolling is free,
     * false once it hits an edge.
     */
    override var nRequestDisallowInterceptTouchEventListener: ((disallow: Boolean) -> Unit)? = null

    override var isElementDebugState: Boolean = false

    /**
     * webData.mWebMx has to be assigned before the addJavascriptInterface calls, because they all
     * register that same instance.
     */
    init {
        overScrollMode = View.OVER_SCROLL_NEVER
        setWebViewClient(XKtClient(this))
        setWebChromeClient(XKtChromeClient(this))
        webData.mWebMx = WebMx(this)
        // The same WebMx object is exposed under four global names, so page scripts that use any
        // of these names reach one shared bridge.
        addJavascriptInterface(webData.mWebMx, "mbrowser")
        addJavascriptInterface(webData.mWebMx, "mx_browser_obj")
        addJavascriptInterface(webData.mWebMx, "webmx")
        addJavascriptInterface(webData.mWebMx, "via")
        // With false, only the in-memory cache is cleared and disk cache files stay; onStart
        // repeats this on every load.
        clearCache(false)
        clearHistory()
        ininOnTouchListener(this)
        setOnLongClickListener(getLongClickListener())
        // A null URL is passed to WebUtils.downloadFile as "". After the download starts, getHtml
        // runs with a callback that does nothing.
        setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            WebUtils.downloadFile(null, url ?: "", userAgent, contentDisposition, mimetype, contentLength)
            getHtml { }
        })
        setVideoFullScreen(context, true)
        // x5WebViewExtension can be null, so the video parameters go to the X5 core only when an
        // extension exists.
        if (x5WebViewExtension != null) {
            val bundle = Bundle()
            bundle.putBoolean("standardFullScreen", false)
            bundle.putBoolean("supportLiteWnd", true)
            bundle.putInt("DefaultVideoScreen", 1)
            x5WebViewExtension.invokeMiscMethod("setVideoParams", bundle)
        }
    }

    /**
     * The mode is kept in nSelectTextAction for later use. When enableSystemLongMenu is set, the
     * system menu is returned unchanged; otherwise WebUtils.setupActionMode adjusts it based on
     * the current hit-test type.
     */
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        nSelectTextAction = super.startActionMode(callback)
        if (AppInfo.enableSystemLongMenu)
            return nSelectTextAction
        WebUtils.setupActionMode(this, nSelectTextAction, hitTestResult.type)
        return nSelectTextAction
    }

    /**
     * Same handling as the single-argument overload, for callers that pass an action mode type.
     */
    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        nSelectTextAction = super.startActionMode(callback, type)
        if (AppInfo.enableSystemLongMenu)
            return nSelectTextAction
        WebUtils.setupActionMode(this, nSelectTextAction, hitTestResult.type)
        return nSelectTextAction
    }

    //初始化配置
    override fun ininConfig(item: WebConfigItem) {
        // Runs first. The PC-mode check below reads config rather than item, so it depends on what
        // super has left in config.
        super.ininConfig(item)

        // Only turns hardware layering on; when the flag is off, the layer type is not changed
        // here.
        if (AppInfo.enableHardwareAccelerated){
            setLayerType(LAYER_TYPE_HARDWARE,null)
        }

        // PC mode wins over item.userAgent: with both set, the fixed desktop UA is used and
        // item.userAgent is ignored.
        if (config.enablePcMode){
            val ua="Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"
            settings.userAgentString = ua
        }else if (!item.userAgent.isNullOrEmpty()){
            // item.userAgent is passed through NetUtils.getUserAgent instead of being used as-is.
            val s = NetUtils.getUserAgent(item.userAgent)
            settings.userAgentString =s //UA全称 User-Agent。不同的浏览器发送出不同的用户代理给WEB服务器
        }
        //是否允许执行JavaScript 脚本
        settings.javaScriptEnabled = item.enableJavascript
        //是否允许 WebView 使用 Content Provider 的数据
        settings.allowContentAccess = true
        //是否在 Webview 中支持 HTML5 的window.open()
        settings.setSupportMultipleWindows(true)
        // Together with multiple-window support, this lets scripts open windows without a user
        // gesture.
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.useWideViewPort = true//设置此属性，可任意比例缩放
        // 缩放至屏幕的大小
        settings.loadWithOverviewMode = true
        //是否支持缩放，前提是 setBuiltInZoomControls(true)；
        settings.setSupportZoom(true)
        //是否显示缩放按钮
        settings.builtInZoomControls = true
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.displayZoomControls = false
        //是否允许访问文件，默认值允许
        settings.allowFileAccess = true
        // SINGLE_COLUMN asks the engine to fit content into the view width where it can.
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //设置水平滚动条是否显示
        isHorizontalScrollBarEnabled = false
        //设置定位是否可用，Webkit 默认是可用
        settings.setGeolocationEnabled(true)
        settings.setNeedInitialFocus(true)
        // Font family and both default sizes are fixed here; only textZoom follows the app
        // setting.
        settings.standardFontFamily = "sans-serif"
        settings.defaultFixedFontSize = 16
        settings.defaultFontSize = 16
        //最小字体大小
        settings.minimumFontSize = 10
        //文本缩放，默认为100
        settings.textZoom = AppInfo.webTextSize
        //WebView默认编码方式
        settings.defaultTextEncodingName = "utf-8"
        //WebView是否保存表单数据，默认true。
        settings.saveFormData = !item.enableNoRecord&&!item.enableSaveFormData
        //启用数据库存储 API
        settings.databaseEnabled = true
        //开启 DOM storage API 功能
        settings.domStorageEnabled = true

        // Gives "<cacheDir>/webcache", which is used for both the geolocation database and the app
        // cache below.
        val webcache = context.cacheDir
        val cacheDirPath = webcache.absolutePath + "/webcache"
        //设置定位数据库的路径
        settings.setGeolocationDatabasePath(cacheDirPath)
        //设置 Application Caches 缓存目录
        settings.setAppCachePath(cacheDirPath)
        //允许文件访问
        settings.allowFileAccess = true
        // Has an effect only together with the app cache path set above.
        settings.setAppCacheEnabled(true)

        // enableLoadCache takes priority over no-record mode. Examples: loadCache=false with
        // noRecord=true gives LOAD_NO_CACHE; both false gives LOAD_DEFAULT; loadCache=true gives
        // LOAD_CACHE_ELSE_NETWORK whatever noRecord is.
        settings.setCacheMode(
            if (item.enableLoadCache)
                WebSettings.LOAD_CACHE_ELSE_NETWORK
            else
                if (item.enableNoRecord)
                    WebSettings.LOAD_NO_CACHE
                else
                    WebSettings.LOAD_DEFAULT
        )
        // setNoPicMode changes this same setting at runtime.
        settings.blockNetworkImage = item.enableNoPic

        // CookieManager is a single shared instance, so accepting cookies here applies to every
        // web view in the process.
        val c = CookieManager.getInstance()
        c.setAcceptCookie(true)
        c.setAcceptCookie(true)
        //是否接受第三方 cookie
        c.setAcceptThirdPartyCookies(this, item.enableThirdCookie)

        // Scrollbars stay visible instead of fading out.
        isScrollbarFadingEnabled = false
    }

    private fun closeActionMode() {
        if (mActionMode != null) {
            mActionMode!!.finish()
            mActionMode = null
        }
    }

    /**
     * Back navigation is blocked only through this check; goBack itself is not overridden.
     */
    override fun canGoBack(): Boolean {
        return if (banBack){
            false
        }else super.canGoBack()
    }

    override fun closeCopyAction() = super.closeCopyAction()
    override fun closeElementDebugMode() = super.closeElementDebugMode()
    /**
     * The string is run through App.runOnCurrentActivity with an empty result callback, so any
     * value the script returns is discarded.
     */
    override fun evaluateJavascript(str: String) {
        App.runOnCurrentActivity {
            evaluateJavascript(str) { }
        }
    }

    override val callbackListener get() = super.callbackListener
    override fun getChildThread(block: () -> Unit) = super.getChildThread(block)
    override fun getHeadColor() {
        super.getHeadColor()
    }

    override fun getHtml(listener: (html: String) -> Unit) = super.getHtml(listener)
    /**
     * Returning false leaves the long click unconsumed, so the default long-press handling still
     * runs.
     */
    fun getLongClickListener(): View.OnLongClickListener? = View.OnLongClickListener { false }

    //获取userAgent
    override var ua: String
        get() {
        // Returns "" when settings is unavailable.
        return settings?.userAgentString ?: ""
    }

    //设置userAgent
        set(value) {
        // Reloads so the new UA is sent; reload also calls onStart.
        settings?.userAgentString = value
        reload()
    }

    //获取url
    override fun getUrl(): String {
        // Uses webData.url when the engine reports no URL yet, and "" when that is null too.
        return super.getUrl() ?: (webData.url ?: "")
    }

    override fun ininElementDebugMode() = super.ininElementDebugMode()
    @SuppressLint("ClickableViewAccessibility")
    override fun ininOnTouchListener(view: View) = super.ininOnTouchListener(view)
    /**
     * The data has no URL of its own, so webData.url keeps the current getUrl() value, which may
     * itself be the previous webData.url.
     */
    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        webData.url = url ?: ""
        onStart()
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String?,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        // A null base URL is recorded as "".
        webData.url = baseUrl ?: ""
        onStart()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        // A javascript URL runs in the current page, so for example "javascript:foo()" goes
        // straight to super.loadUrl without touching webData.url or load state.
        if ((!url.startsWith("javascript"))) {
            webData.url = url
            onStart()
        }
        super.loadUrl(url)
    }

    //带 Referer 或 POST 数据加载网页
    override fun loadUrl(url: String, referer: String, postData: String?) {
        if ((!url.startsWith("javascript"))) {
            webData.url = url
            onStart()
            // Referer is checked before postData: when both are given, the page is fetched with a
            // Referer header and postData is ignored.
            if (referer.isNotEmpty()) {
                val extraHeaders: MutableMap<String, String> = HashMap()
                extraHeaders["Referer"] = referer.trim()
                super.loadUrl(url, extraHeaders)
                return
            }
            if (!postData.isNullOrEmpty()) {
                // The POST body is the UTF-8 encoding of postData.
                super.postUrl(url, postData.toByteArray(Charsets.UTF_8))
                return
            }
        }
        // Reached for javascript URLs, and for other URLs when both referer and postData are
        // empty.
        super.loadUrl(url)
    }

    //加载中且有待隐藏元素时，开始加载后 800ms 内不绘制
    override fun onDraw(canvas: Canvas?) {
        // A startLoadTime of 0 means no load has been recorded. Example: with startLoadTime=1000
        // and a hide string set, a draw at 1500 is skipped (500<800) and a draw at 1800 goes
        // ahead.
        if (webData.startLoadTime != 0L
            && webData.state != State.complete
        ){
            if (webData.hideElementStr.isNotEmpty()
                && System.currentTimeMillis()-webData.startLoadTime<800
            ){
                return
            }
        }
        super.onDraw(canvas)
    }

    /**
     * super.onKill runs first. After destroy the view can't be used, so no other calls should
     * follow.
     */
    override fun onKill() {
        super.onKill()
        removeAllViews()
        destroy()
    }

    override fun onLoadBodyEnd() = super.onLoadBodyEnd()
    override fun onLoadComplete() {
        super.onLoadComplete()
    }

    override fun onLoadRes(resUrl: String, map: Map<String, String>?) =
        super.onLoadRes(resUrl, map)

    override fun onLoadStart() = super.onLoadStart()
    override fun onNewUrl(url: String, extra: Any?) = super.onNewUrl(url, extra)
    /**
     * In the WebView API, pauseTimers and resumeTimers act on the whole process, not just this
     * view.
     */
    override fun onPause() {
        webData.onPause()
        pauseTimers()
        super.onPause()
    }

    /**
     * Runs the steps of onPause in reverse: webData first, then the view, then timers.
     */
    override fun onResume() {
        webData.onStart()
        super.onResume()
        resumeTimers()
    }

    /**
     * mWebViewClientExtension and mCallbackClient are initialised after the init block, so this
     * must only be called once construction is finished.
     */
    override fun onStart() {
        super.onStart()

        // The memory cache is dropped at the start of every load.
        clearCache(false)
        setWebViewCallbackClient(mCallbackClient)
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setWebViewClientExtension(mWebViewClientExtension)
        }
    }

    override fun parserMedia() = super.parserMedia()
    override fun putScript(state: State) {
        super.putScript(state)
    }

    override fun putStateScript() = super.putStateScript()
    override fun putVideoSpeedJavaScript() = super.putVideoSpeedJavaScript()
    /**
     * onStart runs before the reload, the same as for every other non-javascript load.
     */
    override fun reload() {
        onStart()
        super.reload()
    }

    //启用无图模式
    override fun setNoPicMode(enable: Boolean) {
        // Updates config as well as the live setting so both agree; the reload then fetches pages
        // with the new image rule.
        config.enableNoPic = enable
        settings.blockNetworkImage = enable
        reload()
    }

    override fun showMenu(vararg tt: String) = super.showMenu(*tt)
    /**
     * Reached through CallbackClient.onOverScrolled. Example: pulling past the top gives
     * clampedY=true and scrollY=0, which triggers scrollToTop; any other overscroll sends
     * scroll(0f, 0f), which carries no distance.
     */
    override fun super_onOverScrolled(
        scrollX: Int,
        scrollY: Int,
        clampedX: Boolean,
        clampedY: Boolean
    ) {
        isScroll = true
        if (clampedY && scrollY == 0) {
            nEventListener?.scrollToTop()
        } else nEventListener?.scroll(0f, 0f)
        nRequestDisallowInterceptTouchEventListener?.invoke(!clampedX)
        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun upAdSize() = super.upAdSize()

    //X5 WebViewClient 扩展代理
    val mWebViewClientExtension: IX5WebViewClientExtension =
        object : ProxyWebViewClientExtension() {
            // Left empty, the same as CallbackClient.invalidate.
            override fun invalidate() {

            }

            // These hooks all hand off to mCallbackClient, which calls the view's super_ methods,
            // so X5 default handling runs while overridden super_ methods can step in first.
            override fun computeScroll(view: View) {
                mCallbackClient.computeScroll(view)
            }

            override fun dispatchTouchEvent(
                ev: MotionEvent,
                view: View
            ): Boolean {
                return mCallbackClient.dispatchTouchEvent(ev, view)
            }

            override fun onInterceptTouchEvent(
                ev: MotionEvent,
                view: View
            ): Boolean {
                return mCallbackClient.onInterceptTouchEvent(ev, view)
            }

            override fun onOverScrolled(
                scrollX: Int,
                scrollY: Int,
                clampedX: Boolean,
                clampedY: Boolean,
                view: View
            ) {
                mCallbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view)
            }

            override fun onScrollChanged(
                l: Int,
                t: Int,
                oldl: Int,
                oldt: Int,
                view: View
            ) {
                mCallbackClient.onScrollChanged(l, t, oldl, oldt, view)
            }

            override fun onTouchEvent(
                event: MotionEvent,
                view: View
            ): Boolean {
                return mCallbackClient.onTouchEvent(event, view)
            }

            override fun overScrollBy(
                deltaX: Int, deltaY: Int,
                scrollX: Int, scrollY: Int,
                scrollRangeX: Int, scrollRangeY: Int,
                maxOverScrollX: Int, maxOverScrollY: Int,
                isTouchEvent: Boolean, view: View
            ): Boolean {
                return mCallbackClient.overScrollBy(
                    deltaX,
                    deltaY,
                    scrollX,
                    scrollY,
                    scrollRangeX,
                    scrollRangeY,
                    maxOverScrollX,
                    maxOverScrollY,
                    isTouchEvent,
                    view
                )
            }

            // The page source the X5 core reports is ignored.
            override fun onReceivedViewSource(s: String) {

            }

            //音频自动播放时弹窗提示
            override fun notifyAutoAudioPlay(s: String, jsResult: JsResult): Boolean {
                // Returns true to tell X5 the prompt is handled. The positive button confirms,
                // while the neutral button or cancelling the dialog cancels, so one outcome
                // reaches jsResult on each path.
                val builder = AlertDialog.Builder(
                    this@XWebKt.context
                )
                builder.setTitle("提示")
                builder.setMessage(
                    "音乐自动播放提示!"
                )
                builder.setPositiveButton("确定") { _, _ -> jsResult.confirm() }
                builder.setNeutralButton("取消") { _, _ -> jsResult.cancel() }
                builder.setOnCancelListener { jsResult.cancel() }
                builder.show()
                return true
            }

            //监听资源响应
            override fun onResponseReceived(
                request: WebResourceRequest,
                response: WebResourceResponse,
                reserved: Int
            ) {
                // The proxy's default handling runs first.
                super.onResponseReceived(request, response, reserved)
                val map = request.requestHeaders
                if (map != null) for ((key, value) in map) {
                    key!!
                    value!!
                }
                val rmap = response.responseHeaders
                if (rmap != null) for ((key, value) in rmap) {
                    key!!
                    value!!
                }
            }

        }
    /**
     * Must be an inner class so it can call this@XWebKt's super_ methods.
     */
    private val mCallbackClient: CallbackClient = CallbackClient()

    /**
     * Every method ignores the view argument and works on this@XWebKt.
     */
    inner class CallbackClient :
        WebViewCallbackClient {
        override fun onScrollChanged(
            l: Int,
            t: Int,
            oldl: Int,
            oldt: Int,
            view: View
        ) {
            // Goes straight to the default scroll-changed handling with no extra steps.
            this@XWebKt.super_onScrollChanged(l, t, oldl, oldt)
        }

        // overScrollBy first appeared in API level 9.
        @TargetApi(9)
        override fun overScrollBy(
            deltaX: Int, deltaY: Int,
            scrollX: Int, scrollY: Int,
            scrollRangeX: Int, scrollRangeY: Int,
            maxOverScrollX: Int, maxOverScrollY: Int,
            isTouchEvent: Boolean, view: View
        ): Boolean {
            return this@XWebKt.super_overScrollBy(
                deltaX,
                deltaY,
                scrollX,
                scrollY,
                scrollRangeX,
                scrollRangeY,
                maxOverScrollX,
                maxOverScrollY,
                isTouchEvent
            )
        }

        override fun computeScroll(view: View) {
            this@XWebKt.super_computeScroll()
        }

        // Left empty, so invalidate requests passed through here do nothing.
        override fun invalidate() {
        }

        override fun dispatchTouchEvent(
            ev: MotionEvent,
            view: View
        ): Boolean {
            return this@XWebKt.super_dispatchTouchEvent(ev)
        }

        override fun onInterceptTouchEvent(
            ev: MotionEvent,
            view: View
        ): Boolean {
            return this@XWebKt.super_onInterceptTouchEvent(ev)
        }

        override fun onOverScrolled(
            scrollX: Int,
            scrollY: Int,
            clampedX: Boolean,
            clampedY: Boolean,
            view: View
        ) {
            // This calls the override in this class, so the event listener is told first and the
            // X5 default runs after it.
            this@XWebKt.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        }

        override fun onTouchEvent(
            event: MotionEvent,
            view: View
        ): Boolean {
            return this@XWebKt.super_onTouchEvent(event)
        }
    }


}
