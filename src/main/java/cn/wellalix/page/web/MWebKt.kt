/*
 * Wraps a WebView as a browser page, applying the app's dark theme, user agent, cache and zoom
 * settings and routing page events to a WebEventListener. The constructor applies theme and
 * records the user agent, but clients, JavaScript bridges, touch, long-press and download handling
 * are installed only by ininSetting, which onStart runs before every load or reload. Each load
 * entry point records the target URL in webData before loading, and webData's load time, state and
 * hidden-element string decide in onDraw whether frames are drawn. Most WebKt members here simply
 * forward to the interface defaults.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.webkit.internal.WebViewFeatureInternal
import androidx.webkit.internal.WebViewGlueCommunicator

import app.touch.TapSimulator
import app.ui.AppUtils2
import app.web.listener.WebEventListener

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.State
import cn.wellalix.page.web.c.OnElementSelectCallbackListener
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebMx
import cn.wellalix.utils.Manager
import cn.wellalix.utils.net.NetUtils
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

import java.util.HashMap

/***
 * WebView 加载器
 * */
@SuppressLint("ViewConstructor", "RequiresFeature")
class MWebKt(context: Context, listener: WebEventListener) : WebView(context), WebKt {

    /**
     * Guard that makes ininSetting run only once per view, even though onStart calls it before
     * every load.
     */
    var isInintSetup = false


    /**
     * 网页当前状态
     * */
    override var webData: WebLoadData = WebLoadData()

    /**
     * 网页配置
     * */
    override var config: WebConfigItem = WebConfigItem()

    /**
     * 上下文
     * */
    override var ctx: Context = context

    /**
     * 是否禁止返回
     * */
    override var banBack : Boolean = false

    /**
     * 页面签名
     * */
    override var pageSign: String = ""

    /**
     * 操作回调监听
     * */
    override var nEventListener : WebEventListener? = listener

    /**
     * 是否启用元素调试模式
     * */
    override var isElementDebugState = false



    override var nElementSelectCallbackListener : OnElementSelectCallbackListener? = null


    /**
     * 按下位置
     * */
    override var nDownX = 0f
    override var nDownY = 0f

    /**
     * Filled by the long-click handler from the "src" key of the requestFocusNodeHref reply, like
     * nLckUrl and nLckTitle from "url" and "title".
     */
    override var nLckSrc: String? = null

    override var nLckUrl: String? = null

    override var nLckTitle: String? = null

    /**
     * Called from onOverScrolled with !clampedX, so it receives true while the page can still
     * scroll horizontally and false once it hits a horizontal edge.
     */
    override var nRequestDisallowInterceptTouchEventListener: ((Boolean) -> Unit)? = null

    /**
     * Holds the last ActionMode from either startActionMode overload, which may be null.
     */
    override var nSelectTextAction: ActionMode? = null

    /**
     * 获取html结果回调
     * */
    override var getHtmlListener: ((String)->Unit)? = null


    /**
     * 是否发生过滚动
     * */
    override var isScroll: Boolean = false


    /**
     * Runs at construction, before any config or client is set.
     */
    init {


        //黑暗模式
        if(AppInfo.isDarkTheme){
            // Each unsupported feature throws, and the catch only prints it, so a failure at the
            // strategy step also skips the force-dark step below.
            try {
                val webSettings: WebSettings = settings
                if (!WebViewFeatureInternal.FORCE_DARK_STRATEGY.isSupportedByWebView()) {
                    throw WebViewFeatureInternal.getUnsupportedOperationException()
                }
                WebViewGlueCommunicator.getCompatConverter().convertSettings(webSettings)
                    .setForceDarkStrategy(2)
                val webSettings2 = settings
                val featureForceDark = WebViewFeatureInternal.FORCE_DARK
                when {
                    featureForceDark.isSupportedByFramework() ->
                        webSettings2.forceDark = WebSettings.FORCE_DARK_ON
                    featureForceDark.isSupportedByWebView() -> WebViewGlueCommunicator.getCompatConverter().convertSettings(webSettings2)
                        .setForceDark(2)
                    else -> throw WebViewFeatureInternal.getUnsupportedOperationException()
                }
            }catch (e:Exception){ e.printStackTrace()}
        }


        //背景
        setBackgroundColor(App.getColor(R.color.back))

        //获取ua
        val ua = settings?.userAgentString

        // The user agent is written to AppInfo and persisted under "webviewUa" only when it
        // differs from the stored value, avoiding a write on every new view.
        if(AppInfo.webviewUa != ua){
            AppInfo.webviewUa = ua
            AppUtils2.putString("webviewUa", ua)
        }
        //关闭越界滚动效果
        overScrollMode = View.OVER_SCROLL_NEVER
    }



    /**
     * 初始化设置
     * */
    fun ininSetting(){
        if(isInintSetup){
            return
        }

        isInintSetup = true

        // Clients and bridges are set lazily here instead of in init; onStart calls this before
        // the first load.
        webViewClient = MVueClient(this)
        webChromeClient = MVueChromeClient(this)
        /**
         * 初始化网页接口
         */
        webData.mWebMx = object : WebMx(this) {
            // The long-click listener is removed first so that a long press in the next second
            // gets WebView's default handling rather than the custom menu. After 1 ms a background
            // thread runs TapSimulator at the last press position, and 1000 ms later the listener
            // is restored and the page's clearSelectText() is called.
            @JavascriptInterface
            fun allowSelectTextMode(m: Boolean) {
                if(!m){
                    return
                }
                setOnLongClickListener(null)
                Handler(Looper.getMainLooper()).postDelayed({
                    Thread{
                        TapSimulator(nDownX.toInt(),nDownY.toInt(),true).run()
                    }.start()
                    Handler(Looper.getMainLooper()).postDelayed({
                        setOnLongClickListener(longClickListener)
                        evaluateJavascript("clearSelectText()")
                    },1000)
                },1)
            }
        }
        // The same bridge object is exposed to page scripts under four global names.
        addJavascriptInterface(webData.mWebMx, "mbrowser")
        addJavascriptInterface(webData.mWebMx, "mx_browser_obj")
        addJavascriptInterface(webData.mWebMx, "webmx")
        addJavascriptInterface(webData.mWebMx, "via")


        //初始化触摸监听
        ininOnTouchListener(this)
        //设置长按监听器
        setOnLongClickListener(longClickListener)
        //文件下载
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if(url!=null){
                // After handing the download off, the page HTML is fetched; if it is under 30
                // characters, for example an empty body left by a download link, Manager.goBack()
                // is called.
                WebUtils.downloadFile(null, url, userAgent, contentDisposition, mimetype,contentLength)
                getHtml {
                    if(it.length < 30)
                        Manager.goBack()
                }
            }
        }
    }


    /**
     * 初始化配置
     * */
    @SuppressLint("SetJavaScriptEnabled")
    override fun ininConfig(config: WebConfigItem) {
        // Only loadMode 0 applies the per-page options below; any other mode just forces
        // JavaScript on and keeps the shared settings that follow.
        super.ininConfig(config)
        //常规常式
        if(config.loadMode == 0){
            if(AppInfo.enableHardwareAccelerated){
                setLayerType(LAYER_TYPE_HARDWARE, null)
            }
            //设置ua
            if(this.config.enablePcMode){
                // PC mode wins over a custom user agent, and an empty custom agent leaves the
                // current string unchanged.
                settings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"
            } else {
                if(!config.userAgent.isNullOrEmpty()){
                    settings.userAgentString = NetUtils.getUserAgent(config.userAgent)
                }
            }

            //允许访问内容
            settings.allowContentAccess = true
            //缓存模式
            if(config.enableLoadCache) {
                // Cache choice: enableLoadCache prefers cached copies, otherwise enableNoRecord
                // bypasses the cache, otherwise the default policy applies.
                settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            } else {
                settings.cacheMode = if(config.enableNoRecord)WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
            }

            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(this,config.enableThirdCookie)

            /**
             * 基础设置
             * */
            @Suppress("DEPRECATION")
            settings.blockNetworkImage = config.enableNoPic
            settings.javaScriptEnabled = config.enableJavascript
        } else {
            settings.javaScriptEnabled = true
        }
        //多窗口
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.mediaPlaybackRequiresUserGesture = true


        settings.useWideViewPort = true//将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true//缩放至屏幕的大小


        /**
         * => 缩放功能
         * */
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false

        settings.allowFileAccess = true
        settings.layoutAlgorithm= WebSettings.LayoutAlgorithm.SINGLE_COLUMN//支持内容重新布局
        // 隐藏水平滚动条
        isHorizontalScrollBarEnabled = false
        settings.setGeolocationEnabled(true)
        settings.setNeedInitialFocus(true)

        // General file access stays on, but scripts on file URLs may not read other files or other
        // origins.
        settings.setAllowFileAccessFromFileURLs(false)
        settings.setAllowUniversalAccessFromFileURLs(false)

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE


        //字体大小
        settings.defaultFixedFontSize = 16
        settings.defaultFontSize = 16
        settings.minimumFontSize  = 10

        /**字号**/
        settings.textZoom = AppInfo.webTextSize

        /**
         * 默认编码
         * */
        settings.defaultTextEncodingName = "UTF-8"

        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        @Suppress("DEPRECATION")
        settings.savePassword = true

        // The geolocation database and the app cache share one directory under the app's cache
        // dir.
        val dir = context.cacheDir.absolutePath + "/webcache"

        settings.setGeolocationDatabasePath(dir)
        @Suppress("DEPRECATION")
        settings.setAppCachePath(dir)

        // 设置可以访问文件
        settings.allowFileAccess = true
        // 启用应用缓存
        @Suppress("DEPRECATION")
        settings.setAppCacheEnabled(true)
        isScrollbarFadingEnabled = false
    }


    /**
     * 文本选择菜单
     * */
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        // When the system long menu is disabled, WebUtils.setupActionMode adjusts the mode using
        // the current hit-test type; the mode is returned either way.
        nSelectTextAction = super.startActionMode(callback)
        if(!AppInfo.enableSystemLongMenu){
            WebUtils.setupActionMode(this,nSelectTextAction, hitTestResult.type)
        }
        return nSelectTextAction
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        nSelectTextAction = super.startActionMode(callback, type)
        if(!AppInfo.enableSystemLongMenu){
            WebUtils.setupActionMode(this,nSelectTextAction, hitTestResult.type)
        }
        return nSelectTextAction
    }

    override fun canGoBack(): Boolean {
        // banBack makes the view report no history, so back navigation is refused even when the
        // WebView has entries.
        return if(banBack)false else super.canGoBack()
    }

    /**
     * Members that only call super forward to the WebKt defaults without adding behavior.
     */
    override fun closeCopyAction() {
        super.closeCopyAction()
    }

    override fun closeElementDebugMode() {
        super.closeElementDebugMode()
    }

    override fun destroy() {
        // The view is detached from its parent before super.destroy, since a WebView should not be
        // destroyed while still attached; loading stops, JavaScript is disabled and history is
        // cleared first.
        val parent = this.parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }
        stopLoading()
        settings.javaScriptEnabled = false
        clearHistory()
        clearAnimation()
        removeAllViews()
        super.destroy()
    }

    override fun evaluateJavascript(script: String) {
        // The result callback is empty, so script return values are discarded; use getHtml when a
        // value is needed.
        App.runOnCurrentActivity {
            evaluateJavascript(script) { }
        }
    }

    override val callbackListener: WebEventListener?
        get() = super.callbackListener

    override fun getChildThread(task: () -> Unit) {
        super.getChildThread(task)
    }

    override fun getHeadColor() {
        super.getHeadColor()
    }

    override fun getHtml(listener: (String) -> Unit) {
        super.getHtml(listener)
    }

    /**
     * The getter builds a new listener on every read. Returning true consumes the long press, and
     * false hands it to WebView's default handling.
     */
    val longClickListener: OnLongClickListener?
        get() = OnLongClickListener{

            // In element debug mode the press is consumed without showing any menu.
            if(isElementDebugState){
                return@OnLongClickListener true
            }
            if(config.enableDefaultLongMenu)return@OnLongClickListener false
            //请求焦点节点的链接信息
            val m = Message()
            // The link data arrives later through this Handler, so the nLck fields hold values
            // from the reply, not from the moment of the press.
            m.target = Handler { _ -> //从回调里取链接和标题
                nLckUrl = m.data.getString("url")
                nLckSrc = m.data.getString("src")
                nLckTitle = m.data.getString("title")
                false
            }
            requestFocusNodeHref(m)
            //获取当前点击信息[事件不相同]
            when (hitTestResult?.type) {
                // Unknown targets, map addresses and editable fields keep the system behavior,
                // such as text selection or the input menu.
                HitTestResult.UNKNOWN_TYPE, HitTestResult.GEO_TYPE, HitTestResult.EDIT_TEXT_TYPE -> return@OnLongClickListener false
                HitTestResult.IMAGE_TYPE -> {
                    //长按图片
                    showMenu(App.getStringRes(R.string.查看图片),
                        App.getStringRes(R.string.保存图片), App.getStringRes(R.string.分享图片),
                        App.getStringRes(R.string.复制图片地址), App.getStringRes(R.string.标记广告),
                        App.getStringRes(R.string.审查元素), App.getStringRes(R.string.页内查询),
                    )
                }
                HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                    showMenu(
                        App.getStringRes(R.string.新窗口打开), App.getStringRes(R.string.后台打开),
                        App.getStringRes(R.string.复制链接), App.getStringRes(R.string.查看图片), App.getStringRes(R.string.分享图片), App.getStringRes(R.string.保存图片),
                        App.getStringRes(R.string.复制图片地址), App.getStringRes(R.string.标记广告), App.getStringRes(R.string.审查元素),
                        App.getStringRes(R.string.页内查询),
                    )
                }
                HitTestResult.SRC_ANCHOR_TYPE -> {
                    showMenu(App.getStringRes(R.string.新窗口打开), App.getStringRes(R.string.后台打开),
                        App.getStringRes(R.string.自由复制),
                        App.getStringRes(R.string.复制链接),  App.getStringRes(R.string.审查元素), App.getStringRes(R.string.页内查询),
                    )
                }
                else -> {
                    /**
                     * 拦截菜单
                     * */
                    showMenu(App.getStringRes(R.string.审查元素), App.getStringRes(R.string.页内查询))
                }
            }
            true
        }

    /**
     * Setting the user agent reloads the page, which also runs onStart.
     */
    override var ua: String
        get() {
        return settings?.userAgentString ?: ""
    }
        set(ua) {

        settings?.userAgentString = ua

        reload()
    }

    override fun getUrl(): String {
        // Falls back to webData.url when the WebView has no URL yet, for example right after
        // loadUrl before the page commits.
        return super.getUrl() ?:webData.url
    }

    override fun ininElementDebugMode(): Boolean {
        return super.ininElementDebugMode()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun ininOnTouchListener(view: View) {

        super.ininOnTouchListener(view)

    }



    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        // For raw data the recorded URL is the current page URL, since there is no target address.
        webData.url = this.url ?: ""
        onStart()
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        // A null base URL is recorded as an empty string.
        webData.url = baseUrl?:""
        onStart()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        // javascript: URLs run in the current page, so they neither replace webData.url nor
        // restart the load state.
        if (!url.startsWith("javascript")) {
            webData.url = url
            onStart()
        }
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, referer: String,postData: String?) {
        if (!url.startsWith("javascript")) {
            webData.url = url
            onStart()
            // A non-empty referer takes priority: with both referer and postData, the request is a
            // GET with a Referer header and the post body is ignored. javascript: URLs skip both
            // and go straight to super.loadUrl.
            if(referer.isNotEmpty()){
                val header: MutableMap<String, String> = HashMap()
                header["Referer"] = referer.trim()
                loadUrl(url, header)
                return
            } else if(!postData.isNullOrEmpty()){
                postUrl(url,postData.toByteArray())
                return
            }
        }
        super.loadUrl(url)
    }

    /**
     * Drawing is skipped only while a load is in progress, hideElementStr is non-empty and under
     * 800 ms have passed since startLoadTime. Example: started at t with a hide string, a frame at
     * t+500 is skipped and one at t+900 is drawn; onLoadComplete's postInvalidate triggers a
     * redraw.
     */
    override fun onDraw(canvas: Canvas?) {
        //加载时候不调用绘制
        if(webData.startLoadTime == 0L || webData.state == State.complete ||!(webData.hideElementStr.length > 0 && System.currentTimeMillis()-(webData.startLoadTime) < 800)){
            super.onDraw(canvas)
        }
    }

    /**
     * removeAllViews here runs again inside destroy, which also detaches the view.
     */
    override fun onKill() {
        super.onKill()
        removeAllViews()
        destroy()
    }

    override fun onLoadBodyEnd() {
        super.onLoadBodyEnd()
    }

    override fun onLoadComplete() {
        super.onLoadComplete()
        postInvalidate()
    }

    override fun onLoadRes(resUrl: String, otherData: Map<String, String>?): Boolean {
        return super.onLoadRes(resUrl,otherData)
    }

    override fun onLoadStart() {
        super.onLoadStart()
    }

    override fun onNewUrl(newUrl: String, otherData: Any?): Boolean {
        return super.onNewUrl(newUrl, otherData)
    }

    /**
     * Any over-scroll sets isScroll, and nothing here clears it. Hitting the top edge (clampedY
     * with scrollY 0) reports scrollToTop; every other case reports scroll(0f, 0f).
     */
    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        isScroll = true
        if(clampedY && scrollY == 0)nEventListener?.scrollToTop()else nEventListener?.scroll(0f,0f)
        nRequestDisallowInterceptTouchEventListener?.invoke(!clampedX)
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    /**
     * pauseTimers pauses layout, parsing and JavaScript timers for every WebView in the process,
     * not only this one; onResume undoes the steps in reverse order.
     */
    override fun onPause() {
        webData.onPause()
        this.pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        webData.onResume()
        super.onResume()
        this.resumeTimers()
    }

    /**
     * Runs before every load and reload, so the one-time setup is guaranteed before content
     * arrives. clearCache(false) clears only the in-memory cache and keeps disk files. Exceptions
     * are printed rather than propagated, so the load continues.
     */
    override fun onStart() {
        super.onStart()
        try {
            ininSetting()
            //加载前清理缓存
            clearCache(false)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun parserMedia() {
        super.parserMedia()
    }

    override fun putScript(state: State) {
        super.putScript(state)
    }

    override fun putStateScript() {
        super.putStateScript()
    }

    override fun putVideoSpeedJavaScript() {
        super.putVideoSpeedJavaScript()
    }

    override fun reload() {
        // onStart must run before super.reload so the load state is reset for the reloaded page.
        onStart()
        super.reload()
    }

    override fun setNoPicMode(m: Boolean) {
        // Both the stored config and the live setting are updated, then the page reloads so
        // already loaded images follow the new mode.
        config.enableNoPic = m
        @Suppress("DEPRECATION")
        settings.blockNetworkImage = m
        reload()
    }


    override fun showMenu(vararg items: String) {
        super.showMenu(*items)
    }

    override fun upAdSize() {
        super.upAdSize()
    }
}
