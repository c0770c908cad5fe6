/*
 * Turns a WebView into a media-link finder: it loads a page, inspects every resource request and
 * every page video element, and reports found links, requests, progress and errors through a
 * ParserEvent listener. load resets the run and loads the URL. shouldInterceptRequest hands each
 * URL to loadRes, which serves a bundled asset for images and fonts and otherwise matches the URL,
 * passing hits to onFindVideo. Injected scripts report video sources and document.readyState back
 * through methods named like those on WebMx. nState moves among start, ing, complete, stop and
 * kill, and kill makes the UI callbacks return early.
 */
package cn.wellalix.widget

import android.annotation.SuppressLint
import android.content.Context
import android.net.http.SslError
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.type.State
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.net.NetUtils

import app.ui.IntervalTimer
import app.ui.TickTimer
import app.ui.UrlParser

import java.io.IOException
import java.util.regex.Pattern

import app.ui.AppUtils2

/**
 * Callers set nParserEvent and optionally eqVideoUrlRegex or putJs, call inin once, then call load
 * for each page and kill when done.
 */
class VideoParserVue(context: Context) : WebView(context) {
    var nTimeout: IntervalTimer
    var nStopTime: IntervalTimer
    var eqVideoUrlRegex: String
    var nUrl: String
    var nParserEvent: ParserEvent? = null
    /**
     * Counts non-"ts" links reported since the last load; load resets it to 0.
     */
    var nVideoSize = 0
    var nState: State

    @SuppressLint("SetJavaScriptEnabled")
    fun inin() {
        // Every request and error of the page passes through this client before the listener sees
        // it.
        webViewClient = object : WebViewClient() {
            // Only the description text is passed on; errorCode and failingUrl are dropped.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if (nParserEvent != null) {
                    nParserEvent?.onError(description)
                }
            }

            // Every SSL error cancels that load instead of proceeding.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
            }

            // Android calls this off the UI thread, so loadRes and its listener callbacks run
            // there too.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // A null request gives request?.url as null, whose toString() is the literal
                // "null", so loadRes still receives a string.
                val url = request?.url.toString()
                val res = loadRes(url, request?.requestHeaders)
                // A null result from loadRes lets the WebView fetch the resource normally.
                return res ?: super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val s = request.url.toString()
                // Returning true stops the WebView from following non-http(s) schemes; http and
                // https URLs load in place.
                return !s.startsWith("http")
            }
        }
        webChromeClient = ProgressChromeClient(this)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = true
        settings.setSupportMultipleWindows(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.allowFileAccess = true
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)
        // Scales the page so a 1280-wide layout fits the screen, for example 1080 * 100 / 1280 =
        // 84 percent after integer division.
        setInitialScale(AppInfo.screenWidth * 100 / 1280)
        settings.allowUniversalAccessFromFileURLs = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        setDownloadListener(DownloadHandler(this))
    }

    /**
     * Stops the scroll timer and detaches its parts, tells the listener to release, then sets
     * nState to kill. After this, onFindVideo, putGetStateJavascript and stop do nothing.
     */
    fun kill() {
        if (scrollTimer != null) {
            scrollTimer!!.stop()
            scrollTimer!!.timer = null
            scrollTimer!!.listener = null
            scrollTimer!!.handler = null
        }
        if (nParserEvent != null) {
            nParserEvent!!.onRelease()
        }
        nTimeout.stop()
        scrollTimer = null
        nParserEvent = null
        nState = State.kill
    }

    /**
     * Returns null when the asset cannot be opened, so the caller falls back to the network.
     */
    private fun getWebResourceResponse(path: String): WebResourceResponse? {
        var webResourceResponse: WebResourceResponse? = null
        try {
            webResourceResponse = WebResourceResponse("text/javascript", "UTF-8", App.ctx.resources.assets.open(path))
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return webResourceResponse
    }

    /**
     * Images and fonts are answered from the bundled asset so they are never fetched. When
     * eqVideoUrlRegex is set, only the matched part of the URL is reported. For example,
     * "http.*?\.m3u8" on ".../a.m3u8?t=1" yields ".../a.m3u8". Every other path returns null so
     * the real request proceeds.
     */
    private fun loadRes(url: String, map: Map<String, String>?): WebResourceResponse? {
        if (nParserEvent != null) nParserEvent!!.onRequest(url)
        val type = UrlParser.getExtension(url)
        if (type != null)
            when (type) {
                "jpg", "png", "gif", "ico" ->
                    return getWebResourceResponse("js/a.png")
                "woff", "woff2" -> return getWebResourceResponse("js/a.png")
            }
        if (!AppUtils2.isBlank(eqVideoUrlRegex)) {
            try {
                // The pattern is compiled on each request; an invalid pattern is caught below and
                // reported through App.err instead of failing the request.
                val compile = Pattern.compile(eqVideoUrlRegex, Pattern.CASE_INSENSITIVE)
                val m = compile.matcher(url)
                if (m.find()) {
                    val realurl = m.group()
                    onFindVideo(realurl, type ?: "", map)
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                App.err("你匹配真实地址的正则写错了哦，建议使用菜单里的 《E2匹配》 查看一下再用到轻站里！")
            }

        } else {
            // Without a custom pattern, UrlParser decides which URLs are media and with which
            // type.
            UrlParser.parseMediaLink(url) { link, type -> onFindVideo(link, type, map) }
        }
        return null
    }

    /** 注射js  */
    internal fun putJs() {
        if (nParserEvent == null) {
            return
        }
        putJsSize++
        App.runOnActivity {
            if (nParserEvent == null) return@runOnActivity
            evaluateJavascript("var els = document.getElementsByTagName(\"video\")\n" + "    for (let index = 0; index < els.length; index++) {\n" + "        var el = els[index]\n" + "        window.webmx.onVideo(el.src)\n" + "        el.addEventListener('play',function(){\n" + "            window.webmx.videoPlayStart(el.src)\n" + "        }) \n" + "        el.addEventListener('pause',function(){\n" + "            window.webmx.videoPlayPause(el.src)\n" + "        })\n" + "    }") { }
            if (!AppUtils2.isBlank(putJs)) {
                evaluateJavascript(putJs!!) { }
            }
        }
    }

    /**
     * onPause stops scrolling and the timeout before the new page starts. Raising loadSerial
     * cancels a pending delayed stop from the previous page. A User-Agent header also sets the
     * settings' user agent, and the full map is still sent with loadUrl.
     */
    fun load(url: String, map: Map<String, String>?) {
        onPause()
        nStopTime.stop()
        loadSerial++
        nState = State.ing
        nVideoSize = 0
        if (isScrolling) {
            isScrolling = false
            if (scrollTimer != null) scrollTimer!!.stop()
        }
        nUrl = url
        onResume()
        if (map == null) {
            loadUrl(url)
        } else {
            for (entry in map.entries) {
                if (entry.key.equals("User-Agent", ignoreCase = true)) {
                    settings.setUserAgentString(NetUtils.getUserAgent(entry.value))
                }
            }

            loadUrl(url, map)
        }

    }

    fun onFindVideo(url: String, type: String, map: Map<String, String>?) {
        App.runOnUi {
            if (nState === State.kill) return@runOnUi
            if (type == "ts") {
                if (nState === State.complete) {
                    stop()
                }
            } else {
                nVideoSize++
                val realUrl = url.replace("%3A", ":").replace("%2F", "/")
                if (nParserEvent != null) nParserEvent!!.onVideoFound(realUrl, type, map)
            }
        }
    }

    /**
     * Captures loadSerial so the stop ten seconds later runs only if no load happened meanwhile.
     * For example, with serial 3, a load raises it to 4 and the check fails.
     */
    fun onLoadComplete() {
        putJs()
        if (!isScrolling) {
            scrollWebview()
        }
        val serial = loadSerial
        App.runDelayed(10000L) { if (serial == loadSerial) stop() }
    }

    fun onLoadStart() {
        putJs()
        if (!isScrolling) {
            scrollWebview()
        }
    }

    public override fun onPause() {
        // Only this WebView is paused; JS timers of other WebViews in the process keep running.
        super.onPause()
        isScrolling = false
        if (scrollTimer != null) scrollTimer!!.stop()
        nTimeout.stop()
    }

    public override fun onResume() {
        // resumeTimers resumes JavaScript timers for all WebViews in the process, unlike the
        // per-view onPause.
        resumeTimers()
        super.onResume()
    }

    var putJs: String? = null
    var putJsSize = 0
    private var loadSerial = 0

    /** 注入获取页面状态的js  */
    fun putGetStateJavascript() {
        App.runOnActivity {
            if (nState === State.kill) return@runOnActivity
            evaluateJavascript("window.webmx.loadStateChange(document.readyState)", null)
        }
    }

    var scrollTimer: TickTimer? = null
    var isScrolling: Boolean = false
    var scrollheight: Int = 0
    /**
     * Scrolling starts only when the page has a nonzero contentHeight. Each tick moves down 20,
     * clamps to contentHeight and wraps to the top. With height 50, the offsets are 20, 40, 50 and
     * then back to 0.
     */
    fun scrollWebview() {
        App.runOnBrowser {
            if (nParserEvent == null) return@runOnBrowser
            if (!isScrolling) {
                scrollheight = 0
                isScrolling = contentHeight != 0
            }
            if (!isScrolling) return@runOnBrowser
            // The timer is reused, but its listener is replaced on each call.
            if (scrollTimer == null) scrollTimer = TickTimer()
            scrollTimer!!.listener = object : TickTimer.TickListener {
                override fun onTick(alreadyPassed: Int) {
                    if (isScrolling) {
                        scrollheight += 20
                        if (scrollheight > contentHeight) scrollheight = contentHeight
                        scrollTo(0, scrollheight)
                        if (scrollheight >= contentHeight) scrollheight = 0
                    }
                }

                override fun onFinish() {}
            }
            scrollTimer!!.start(0, 50)
        }
    }

    /**
     * Posted to the browser thread. A view that has been killed keeps its kill state instead of
     * becoming stop.
     */
    fun stop() {
        App.runOnBrowser {
            if (nState === State.kill) return@runOnBrowser
            onPause()
            nState = State.stop
        }
    }

    /**
     * Its method names match the window.webmx calls in the injected scripts.
     */
    inner class WebMx {
        /** 视频开始播放
         * @param src
         */
        @JavascriptInterface
        fun videoPlayStart(src: String?) {
            if (!AppUtils2.isEmpty(src)) {
                if (src!!.startsWith("http") || src.startsWith("rtmp")) {
                    if (AppInfo.floatingBallEnabled) {
                        val head = HashMap<String, String>()
                        onFindVideo(src, "m3u8", head)
                    }
                    return
                }
            }
        }

        @JavascriptInterface
        fun code(mlogValue: String?) {

        }

        /**
         * "loading", "interactive" and "loaded" map to start, "complete" maps to complete, and any
         * other non-empty value maps to ing. onFindVideo checks complete when handling "ts" hits.
         */
        @JavascriptInterface
        fun loadStateChange(state: String?) {
            if (AppUtils2.isEmpty(state)) return
            when (state) {
                "loading", "interactive", "loaded" -> {
                    nState = State.start
                }
                "complete" -> nState = State.complete
                else -> nState = State.ing
            }

        }

        @JavascriptInterface
        fun mlog(mlogValue: String?) {
            if (!AppUtils2.isBlank(mlogValue)) DiaUtils.showMessage(mlogValue ?: "")
        }

        /** 找到视频
         * @param src
         */
        @JavascriptInterface
        fun onVideo(src: String) {
            if (!AppUtils2.isBlank(src) && src != "undefined") {
                UrlParser.parseMediaLink(src) { link, type -> onFindVideo(link, type, null) }
            }
        }
    }

    /**
     * The listener receives all results; onProgress gets the WebView progress minus one, so 100
     * arrives as 99.
     */
    interface ParserEvent {
        /** 找到视频链接时 */
        fun onVideoFound(url: String, type: String, headers: Map<String, String>?)

        fun onRelease()

        /** 正在请求时 */
        fun onRequest(uri: String)

        /** 进度更新时
         * @param progress 进度值（0-99）
         */
        fun onProgress(progress: Int)

        fun onError(msg: String?)
    }

    /**
     * Each progress change queries readyState and forwards progress. A progress of 0 is never
     * forwarded.
     */
    private class ProgressChromeClient internal constructor(private val vue: VideoParserVue) : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            App.runAsync {
                vue.putGetStateJavascript()
                App.runOnActivity {
                    if (newProgress > 0) {
                        if (vue.nParserEvent != null) {
                            vue.nParserEvent!!.onProgress(newProgress - 1)
                        }
                    }
                }
                // A fallback that injects scripts once progress passes 50, if no injection has run
                // yet.
                if (vue.putJsSize < 1 && newProgress > 50) {
                    vue.putJs()
                }
            }
        }

        /**
         * The arrival of a title triggers a state query and a script injection.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            vue.putGetStateJavascript()
            vue.putJs()
        }
    }

    /**
     * Download URLs that have an extension go to UrlParser as possible media; nothing else is done
     * with the download.
     */
    private class DownloadHandler internal constructor(private val vue: VideoParserVue) : DownloadListener {

        override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
            if (AppUtils2.isEmpty(url)) return
            val type = UrlParser.getExtension(url)
            if (type != null) {
                UrlParser.parseMediaLink(url) { link, type -> vue.onFindVideo(link, type, null) }
            }
        }
    }

    /**
     * nTimeout reports "加载超时" as an error when it finishes, and nStopTime calls stop.
     */
    init {
        nUrl = ""
        nTimeout = IntervalTimer(object : IntervalTimer.IntervalListener {
            override fun onTick(alreadyPassed: Int) {}

            override fun onFinish() {
                nParserEvent?.onError("加载超时")
            }
        })
        nStopTime = IntervalTimer(object : IntervalTimer.IntervalListener {
            override fun onTick(alreadyPassed: Int) {}

            override fun onFinish() {
                stop()
            }
        })
        eqVideoUrlRegex = ""
        nState = State.start
    }
}
