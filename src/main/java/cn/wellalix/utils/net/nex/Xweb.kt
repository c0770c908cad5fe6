/*
 * Loads a page in an off-screen WebView and hands its rendered HTML to onLoadCallback. Settings
 * are applied in the constructor. After a load, onPageFinished runs JavaScript that passes the
 * html element's innerHTML to JsLocalObj.showSource, which invokes the callback with code 0 and
 * null headers. Load errors invoke the callback with the WebView error code and empty HTML.
 * Network images, css and ico requests are suppressed, and newUrl stops navigations whose URL type
 * does not match "https?".
 */
package cn.wellalix.utils.net.nex

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.nr19.u.utils.UText
import cn.nr19.u.utils.UUrl
import java.io.ByteArrayInputStream

class Xweb(
    context: Context,
    val onLoadCallback:( code:Int,html:String,header:Map<String,String>? )->Unit
) {

    private val mWeb = WebView(context)
    private var mHtml: String? = null
    init {
        loadWebSet(mWeb)
    }

    fun load(url: String){
        mWeb.loadUrl(url)
    }

    /**
     * Call this before load so the user agent applies to that request.
     */
    fun setUa(ua: String?){
        mWeb.settings.userAgentString = ua
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebSet(webView: WebView){
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.blockNetworkImage = true
        // The name local_obj must match the object that the script injected in onPageFinished
        // refers to.
        webView.addJavascriptInterface(JsLocalObj(),"local_obj")
        webSettings.loadWithOverviewMode = true
        //不允许访问文件
        webSettings.allowFileAccess = false
        //设置缓存模式
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        //支持多窗口
        webSettings.setSupportMultipleWindows(true)
        webSettings.pluginState = WebSettings.PluginState.ON
        //加载视图客户端
        webView.webChromeClient = ChromeClient()


        webView.webViewClient = object : WebViewClient(){
            override fun onPageStarted(webView: WebView, s: String?, bitmap: Bitmap?) {
            }

            override fun onPageFinished(webView: WebView, url: String?) {
                // 获取HTML的JS代码：全局变量（window），本地映射对象（local_obj），本地映射对象调用方法（showSource），方法参数（document.getElementsByTagName('html')[0].innerHTML）
                webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                super.onPageFinished(webView, url)
            }

            override fun onReceivedError(webView: WebView, i: Int, s: String, s1: String) {
                // The failing request's error code is forwarded with empty HTML and no headers.
                onLoadCallback.invoke(i,"",null)
            }

            //url拦截
            override fun shouldOverrideUrlLoading(webView: WebView, s: String?): Boolean {
                return newUrl(webView, s)
            }

            override fun shouldInterceptRequest(view: WebView, url: String?): WebResourceResponse? {
                //截取资源
                return super.shouldInterceptRequest(view, url)
            }
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url.toString()
                val ext = UUrl.getFileExt(url)
                if (ext == "css" || ext == "ico"){
                    // An empty body is returned in place of stylesheets and icons, so the page
                    // renders without fetching them.
                    return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
                }
                return super.shouldInterceptRequest(view, request)
            }


        }
    }

    /**
     * 使用新的Url
     */
    fun newUrl(webView: WebView?, url: String?): Boolean {
        // Returning true makes shouldOverrideUrlLoading cancel the navigation, so any URL whose
        // UUrl.getType result does not match "https?" according to UText.equals is not loaded.
        return if (!UText.equals(UUrl.getType(url), "https?")){
            true
        }else {
            false
        }
    }

    private inner class ChromeClient:WebChromeClient(){
        /** 自定义视图 */
        private var mCustomView: View? = null
        /** 自定义视图回调 */
        private var mCustomViewCallback: CustomViewCallback? =null
        override fun onProgressChanged(webView: WebView, i: Int) {
        }

        override fun onReceivedTitle(webView: WebView, s: String) {
        }
    }

    private inner class JsLocalObj{
        @JavascriptInterface
        fun showSource(html:String){
            onLoadCallback.invoke(0,html,null)
        }
    }

}
