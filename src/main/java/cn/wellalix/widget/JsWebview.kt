/*
 * Runs script tasks in a WebView that loads a bundled local page and exposes a Java bridge to it.
 * addTask stores a task under a freshly generated sign in nTaskList and evaluates runJs with that
 * sign in the page. Script reaches back through the WebMx object, registered under both mbrowser
 * and webmx, passing the sign to read the task's code, rule and variables, run E2 parsing, or make
 * HTTP requests. A callback or callbackError call delivers the result or failure to the task's
 * listeners and removes the task, so later calls with that sign do nothing. Bridge methods run off
 * the UI thread, so nTaskList is a synchronized map.
 */
package cn.wellalix.widget

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import app.ui.AppUtils2 as CommonUtils
import cn.wellalix.config.ErrorListener
import cn.wellalix.utils.e2paresr.E2ParserUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.e2paresr.VarHelper
import java.io.Serializable
import java.util.HashMap
import java.util.Collections
import com.google.gson.Gson
import com.zhy.http.okhttp.builder.PostFormBuilder
import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.PostFormRequest
import com.zhy.http.okhttp.request.RequestCall
import org.jsoup.Jsoup
import cn.wellalix.utils.AppUtils

@SuppressLint("JavascriptInterface", "ViewConstructor")
class JsWebview(context: Context) : WebView(context){
    /**
     * Live tasks keyed by sign; an entry exists from addTask until release.
     */
    var nTaskList:MutableMap<String, TaskInfo>
    class TaskInfo{
        var errListener: ErrorListener? = null
        var rule: String=""
        var code: String=""
        var varHelper: VarHelper? = null
        var callbackListener:((str:String)->Unit)? = null
    }
    init {
        // inin only configures the view and starts the page load; it does not touch nTaskList,
        // which is assigned on the next line.
        inin()
        nTaskList = Collections.synchronizedMap(HashMap())
    }
    fun addTask(code:String,
                rule:String,
                varHelper: VarHelper?,
                errListener: ErrorListener,
                callbackListener:((str:String)->Unit)){
        val task = TaskInfo()
        task.code = code
        task.rule = rule
        task.varHelper = varHelper
        task.errListener = errListener
        task.callbackListener = callbackListener
        // The hash is retried until it is not already a key, so a live task is never overwritten.
        var sign:String
        do {
            sign = "ggg" + System.currentTimeMillis() + CommonUtils.random(0,11111)
            sign = CommonUtils.hash(sign)
        }while (nTaskList[sign] != null)
        nTaskList[sign] = task
        App.withActivity{
            // The sign is the only handle script gets for this task. ScriptResultCallback discards
            // the returned value, so outcomes arrive only through WebMx.
            evaluateJavascript("runJs(\"$sign\");",ScriptResultCallback)
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    fun inin(){
        // The WebView's default user agent is cached in AppInfo and persisted when it changes;
        // get1 and getHttp send it as User-Agent.
        val m = settings?.userAgentString
        if (AppInfo.webviewUa != m){
            AppInfo.webviewUa = m
            CommonUtils.putString("webviewUa",m)
        }
        webViewClient = BrowserWebViewClient()
        webChromeClient = BrowserChromeClient()
        val settings = settings
        settings.javaScriptEnabled = true//启用js
        settings.domStorageEnabled = true//启用DOM存储
        settings.mediaPlaybackRequiresUserGesture = true//播放音频、视频需要用户的手势触发
        settings.setSupportMultipleWindows(true) //支持打开新窗口的处理
        settings.cacheMode = WebSettings.LOAD_DEFAULT//数据缓存机制

        settings.useWideViewPort = true //是否支持viewport属性
        settings.loadWithOverviewMode = true//加载后缩放

        settings.setSupportZoom(true)//是否支持缩放
        settings.builtInZoomControls = true//设置是否出现缩放工具
        settings.displayZoomControls = false//设置放大图标是否显示

        settings.allowFileAccess = true // 允许访问文件
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

        // Scales the page so a 1280-wide layout fits the screen. For example, a width of 1080
        // gives 108000 / 1280 = 84 after integer division, so the initial scale is 84%.
        val sc = AppInfo.screenWidth * 100 / 1280
        setInitialScale(sc)
        settings.allowUniversalAccessFromFileURLs = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false

        // One instance is bound under two names, so script can use either name.
        val mx = WebMx()
        addJavascriptInterface(mx,"mbrowser")
        addJavascriptInterface(mx,"webmx")
        reload()
    }

    /**
     * This always loads the bundled page instead of reloading the current URL; inin relies on it
     * for the first load.
     */
    override fun reload() {
        loadUrl("file:///android_asset/html/jsweb.html")
    }
    fun release(sign: String){
        nTaskList[sign] ?: return
        nTaskList.remove(sign)
    }
    @SuppressLint("JavascriptInterface")
    inner class WebMx{
        @JavascriptInterface
        fun callback(value:String){
            App.log("callback2", value)
        }
        @JavascriptInterface
        fun callback(sign: String,value:String){
            // Unknown or already released signs are ignored. The listener runs before release, on
            // the bridge thread.
            val task = nTaskList[sign] ?: return
            task.callbackListener?.invoke(value)
            release(sign)
        }
        @JavascriptInterface
        fun callbackError(sign: String,msg:String){
            val task = nTaskList[sign] ?: return
            task.errListener?.onFial("执行JS发生错误",msg,task.rule)
            release(sign)
        }
        @JavascriptInterface
        fun e2Rex(sign: String,code:String,rule:String):String{
            // errListener is always set by addTask, so the !! holds for tasks created there.
            val task = nTaskList[sign] ?: return ""
            return task.errListener!!
                .let { E2ParserUtils.text(code, rule, task.varHelper, it) }
        }
        @JavascriptInterface
        fun getTaskRule(sign: String):String?{
            // An unknown sign yields an empty string, not null.
            return (nTaskList[sign] ?: return "").rule
        }
        @JavascriptInterface
        fun getVar(sign: String, varSign: String):String?{
            val task = nTaskList[sign] ?: return ""
            // The name CODE is reserved for the task's own code. A missing varHelper or an unknown
            // variable reports through errListener and returns null, while an unknown sign returns
            // an empty string.
            return if (varSign == "CODE") task.code
            else {
                val v = task.varHelper?.getVar(varSign)
                if (v == null){
                    val l = task.errListener
                    l?.onFial("E2解析错误","找不到变量 ："+varSign+" ",task.rule)
                    return null
                }
                v
            }
        }

        /**
         * Gson target for getHttp's JSON form; a non-null post selects a form POST.
         */
        inner class HttpClass: Serializable {
            var head:MutableMap<String, String>? = null
            var post:MutableMap<String, String>? = null
            var url:String? = null
        }
        @JavascriptInterface
        fun get0(str:String?):String?{
            str ?: return null
            val c = try {
                    Jsoup.connect(str).timeout(10000)
            }catch (ex:java.lang.Exception){
                return null
            }
            try {
                c ?: return null
                c.sslSocketFactory(CommonUtils.getSslSocketFactory())
                c.ignoreContentType(true)
                return c.get().html()
            }catch (e:java.lang.Exception){
                e.printStackTrace()
                return null
            }
        }

        @JavascriptInterface
        fun get1(str: String?):String?{
            return try {
                var h:MutableMap<String, String> = mutableMapOf()
                h["Accept"] =
                    "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                h["User-Agent"] = AppInfo.webviewUa
                val req = GetRequest(str, null, null, h, 0)
                val call = RequestCall(req)
                call.connTimeOut(15000L)
                call.execute().body()!!.string()
            }catch (e:java.lang.Exception){
                null
            }
        }
        @JavascriptInterface
        fun getHttp(sign: String,str: String?): String {
            val errType = "执行 JS getHttp 错误"
            if (CommonUtils.isEmpty(str))return ""
            val task = nTaskList[sign] ?: return ""
            if (str!!.startsWith("http")){
                val res = try {
                    var h:MutableMap<String, String> = mutableMapOf()
                    h["Accept"] =
                        "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                    h["User-Agent"] = AppInfo.webviewUa
                    val req = GetRequest(str, null, null, h, 0)
                    val call = RequestCall(req)
                    call.connTimeOut(15000L)
                    call.execute().body()!!.string()
                }catch (e:java.lang.Exception){
                    null
                }
                // A failed plain fetch is reported, yet the caller still receives an empty string.
                if (res == null){
                    task.errListener?.onFial(
                        "执行js函数失败",
                        "访问http失败：$sign",
                        str
                    )
                }
                return res ?: ""
            }
            try {
                val hc = Gson().fromJson(str,HttpClass::class.java)
                // When head is omitted, only User-Agent is sent; a supplied head is used as is.
                if (hc.head == null){
                    hc.head = HashMap()
                    hc.head!!["User-Agent"] = AppInfo.webviewUa
                }
                val req = (if (hc.post != null){
                    // A form POST with no file parts and a 10-second connect timeout.
                    PostFormRequest(hc.url, null, hc.post, hc.head, mutableListOf<PostFormBuilder.FileInput>(), 0
                    )
                }else{
                    GetRequest(hc.url, null, null, hc.head, 0)
                })
                val call = RequestCall(req)
                call.connTimeOut(10000L)
                return call.execute().body()!!.string()
            }catch (e: java.lang.Exception){
                e.printStackTrace()
                // Bad JSON, a null url or a null body all end here and are reported with the raw
                // input.
                task.errListener?.onFial(errType,e.toString(),str)
                return ""
            }
        }
    }
}
