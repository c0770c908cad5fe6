/*
 * Connects platform WebView callbacks to the WebKt it is built with. URL changes are handed to
 * onNewUrl. Each intercepted request is first answered from a local cache entry, which may be an
 * asset, a stored script or an empty body; otherwise it is offered to onLoadRes, which can blank
 * it. SSL errors are cancelled or let through according to enableSSLSafeCheup, and HTTP
 * authentication asks the user for a name and password. Page-finish and resource-load callbacks do
 * nothing; the other overrides call the superclass.
 */
package cn.nr19.mbrowser.view.main.pageview.web.mvue

import android.app.AlertDialog
import android.os.Message
import android.text.InputType
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import cn.wellalix.config.App
import cn.wellalix.page.web.WebKt
import cn.wellalix.utils.ScriptUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.u.utils.J

import java.io.IOException

/**
 * 自定义 WebViewClient
 */
class MVueClient(webk: WebKt): WebViewClient() {
    /**
     * Every URL decision, resource hook and asset lookup in this client goes through this page.
     */
    val mWeb: WebKt = webk

    /**
     * 打开新网址处理
     */
    override fun shouldOverrideUrlLoading(
        view: android.webkit.WebView?,
        request: android.webkit.WebResourceRequest
    ): Boolean {
        // Returning true tells the WebView not to load the URL itself, so mWeb.onNewUrl alone
        // decides whether navigation continues.
        val s = request.url.toString()
        return mWeb.onNewUrl(s, request)
    }
    override fun shouldOverrideUrlLoading(view: android.webkit.WebView?, url: String?): Boolean {
        // This older overload has no request object, so null is passed instead, and a null URL
        // becomes an empty string.
        return mWeb.onNewUrl(url?:"", null)
    }

    /**
     * 拦截资源
     */
    override fun shouldInterceptRequest(
        view: android.webkit.WebView?,
        request: android.webkit.WebResourceRequest
    ): android.webkit.WebResourceResponse? {
        // A non-null response is used instead of a fetch, while null lets the WebView load the
        // resource from the network as usual.
        val s = request.url.toString()
        // 从 缓存和内置资源中获取它
        val localResFile = getLocalResFile(s);
        // The local cache is checked first, so onLoadRes is never consulted for a resource that is
        // served from it.
        if(localResFile != null) return localResFile
        // 事件中使用自定义资源
        if(mWeb.onLoadRes(s,request.requestHeaders)){
            // When the page's handler claims the resource, a response with no MIME type, encoding
            // or data is served, so the page gets nothing for it.
            return android.webkit.WebResourceResponse(null,null,null)
        }

        return null
    }
    /**
     * 从缓存文件取出资源,并 转为 WebResource
     */
    private fun getLocalResFile(url: String):android.webkit.WebResourceResponse?{
        if(J.empty(url))return null
        /**
         * 在这里取出 缓存中的内容
         */
        val sign = WebUtils.getLocalResCache(url, false)?:return null

        // The first two characters choose the source and everything from index 3 is the key, so an
        // entry "js:abc" looks up script "abc". An unknown tag returns null, and the request then
        // falls through to onLoadRes.
        return when(sign.substring(0,2)){
            "as"-> getWebResourceResponse(sign.substring(3))
            "js"-> getWebResourceScript(sign.substring(3))
            "nt"-> android.webkit.WebResourceResponse(null,null,null)
            else-> null
        }
    }
    /**
     * 内置资源
     */
    private fun getWebResourceResponse(url:String):android.webkit.WebResourceResponse?{
        return try {
            // The asset is always labelled as UTF-8 JavaScript. A missing asset throws IOException
            // and yields null, which sends the request on to onLoadRes.
            android.webkit.WebResourceResponse("text/javascript", "UTF-8",
                mWeb.ctx.resources.assets.open(url))
        }catch (e: IOException){ null }
    }
    /**
     * 自定义脚本 签名模式 拦截后 缓存中如有，且为 JS 文件 那么 在此执行它
     */
    private fun getWebResourceScript(sign:String): android.webkit.WebResourceResponse {
        val jsCode = ScriptUtils.findBySign(sign)
        // The result is never null: when no script matches the key, the request is still blanked
        // rather than fetched from the network.
        return if(jsCode != null){
            android.webkit.WebResourceResponse("text/javascript", "UTF-8",
                jsCode.code.byteInputStream())
        }else
            /**
             * 一个空内容
             */
            android.webkit.WebResourceResponse(null,null,null)
    }


    /**
     * 加载资源时
     */
    override fun onLoadResource(view: android.webkit.WebView?, url: String?) {

    }

    /**
     * ssl 安全检查
     */
    var enableSSLSafeCheup = true
    override fun onReceivedSslError(
        webView: android.webkit.WebView?,
        handler: android.webkit.SslErrorHandler,
        errer: android.net.http.SslError?) {
        // With the check on, which is the default, the connection is cancelled; turning it off
        // proceeds past the certificate error.
        if(!enableSSLSafeCheup)
            handler.proceed()
        else
            handler.cancel()
    }
    /**
     * 页面读取 - 完成一个网址
     */
    override fun onPageFinished(webView: android.webkit.WebView?, s: String?) {
    }
    /**
     * 页面读取 - 重新提交
     */
    override fun onFormResubmission(
        webView: android.webkit.WebView?,
        dontResend: Message?,
        resend: Message?) {
        super.onFormResubmission(webView, dontResend, resend)
        // The log line is written after the default handling has run.
        App.log("formResubmission")
    }
    /**
     * 页面读取 - 登入
     */
    override fun onReceivedHttpAuthRequest(
        view: android.webkit.WebView?,
        handler: android.webkit.HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        // The block receives an activity, which serves as the context for the dialog's views.
        App.un { ctx: AppCompatActivity ->
            val layName = EditText(ctx).apply { hint = "名称" }
            // Combining the text class with the password variation masks the typed characters.
            val laypassword = EditText(ctx).apply { hint = "密码";inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD}
            val lay = LinearLayout(ctx).apply {
                  orientation = LinearLayout.VERTICAL
            }
            lay.apply {
               addView(layName)
               addView(laypassword)
            }
            // Because the dialog is not cancelable, it closes only through a button, and each
            // button settles the handler with either proceed or cancel.
            val dialog = AlertDialog.Builder(ctx)
                .setTitle("登录")
                .setView(lay)
                .setCancelable(false)
                .setPositiveButton("确定"){ di, i ->
                    handler.proceed(layName.text.toString(),
                                    laypassword.text.toString())
                    di.dismiss()
                }
                .setNegativeButton("取消"){ di, i ->
                    handler.cancel()
                    di.dismiss()
                    // Loading of the page stops once the login is declined.
                    view!!.stopLoading()
                }
            // The dialog appears only when a WebView was given, which is also what guarantees that
            // the cancel button's view!! is non-null.
            if(view!=null)dialog.show()
        }
    }

    override fun onReceivedLoginRequest(
        view: android.webkit.WebView?,
        realm: String?,
        account: String?,
        args: String?) {
        super.onReceivedLoginRequest(view, realm, account, args)
    }


    /**
     * 页面加载 - 错误
     */
    override fun onReceivedError(webView: android.webkit.WebView?, webResourceRequest: android.webkit.WebResourceRequest?, webResourceError: android.webkit.WebResourceError?) {
        super.onReceivedError(webView, webResourceRequest, webResourceError)


    }

}
