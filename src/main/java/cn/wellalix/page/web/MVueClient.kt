/*
 * Routes WebView callbacks into the owning WebKt: page starts and finishes, URL navigation and
 * resource requests are all handed to it. A resource request first tries a local answer, chosen by
 * a two-letter key prefix, from bundled assets or registered scripts. Failing that, WebKt may
 * block it with an empty response; otherwise it falls through to normal loading. HTTP auth prompts
 * open a login dialog on the current activity, and SSL errors are cancelled unless
 * enableSSLSafeCheup is turned off.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Message
import android.text.InputType
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import cn.wellalix.config.App
import cn.wellalix.utils.ScriptUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import org.apache.commons.lang3.StringUtils
import java.io.ByteArrayInputStream

class MVueClient : WebViewClient {
    val mWeb: WebKt
    /**
     * When true (the default), every SSL error cancels the load; when false, onReceivedSslError
     * proceeds past the error.
     */
    var enableSSLSafeCheup = true

    constructor(webk: WebKt) {
        mWeb = webk
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        super.onFormResubmission(view, dontResend, resend)
        App.log("formResubmission")
    }

    /**
     * Left empty, so per-resource load notifications are ignored.
     */
    override fun onLoadResource(p0: WebView?, p1: String?) {
    }

    override fun onPageCommitVisible(v: WebView, url: String) {
        super.onPageCommitVisible(v, url)
    }

    override fun onPageFinished(v: WebView?, url: String?) {

        // The finished event is handed to App.runOnSingleThread2 instead of being called directly;
        // a null URL is passed on as an empty string.
        App.runOnSingleThread2{
            mWeb.nEventListener?.onFinished(v,url?:"")
        }

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mWeb.onLoadStart()
    }

    override fun onReceivedClientCertRequest(p0: WebView?, p1: ClientCertRequest?) {
        super.onReceivedClientCertRequest(p0, p1)
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String?, realm: String?) {
        // The dialog needs an activity, so it is built inside runOnCurrentActivity. Because it is
        // not cancelable, the auth request stays open until one of the two buttons calls proceed
        // or cancel.
        App.runOnCurrentActivity { page ->
            val usernameBox = EditText(page).apply { setHint("名称") }
            val passwordBox = EditText(page).apply { setHint("密码") }
            passwordBox.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            AlertDialog.Builder(page)
                    .setTitle("登录")
                    .setView(LinearLayout(page).apply {
                            orientation = LinearLayout.VERTICAL
                            addView(usernameBox)
                            addView(passwordBox)
                        }
                    )
                    .setCancelable(false)
                    .setPositiveButton("确定") { dialog, _ ->
                        handler.proceed(usernameBox.text.toString(), passwordBox.text.toString())
                        dialog.dismiss()
                    }
                    .setNegativeButton("取消") { dialog, _ ->
                        handler.cancel()
                        dialog.dismiss()
                        // view cannot be null here, because the dialog is only shown when view was
                        // present.
                        view!!.stopLoading()
                    }.apply {
                        // Without a WebView the dialog is never shown, so the auth request is
                        // cancelled at once instead of being left unanswered.
                        if(view != null){
                            show()
                        }else{
                            handler.cancel()
                        }
                    }
        }
    }

    override fun onReceivedLoginRequest(p0: WebView?, p1: String?, p2: String?, p3: String?) {
        super.onReceivedLoginRequest(p0, p1, p2, p3)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
        // The flag is checked on every error, so changing it affects later SSL errors only.
        if(!enableSSLSafeCheup){
            handler.proceed()
        }else{
            handler.cancel()
        }
    }
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        val resFile = getLocalResFile(url)

        // Local resources take precedence; WebKt's onLoadRes is only consulted when no local file
        // matched.
        if (resFile != null) return resFile

        if(mWeb.onLoadRes(url,request.requestHeaders)) {
            // A response with no MIME type, encoding or body is returned, so the WebView does not
            // fetch this resource.
            return WebResourceResponse(null,null, null)
        }

        return super.shouldInterceptRequest(view, request)
    }

    /**
     * 抓取res、css的js文件
     */
    private fun getLocalResFile(res:String):WebResourceResponse?{
        // An empty URL skips the key lookup and returns null.
        if (StringUtils.isEmpty(res)){
            return null
        }

        val key: String? = WebUtils.getScriptKey(res)
        if (key != null){
            // The key's first two characters pick the handler, the character at index 2 is
            // skipped, and the rest is the name. For example, in a six-character key the name is
            // characters 3 to 5. Unknown prefixes return null, so the request continues to WebKt's
            // check.
            return when(key.substring(0,2)){
                "js" -> getWebResourceScript(key.substring(3))

                "nt" -> WebResourceResponse(null,null, null)

                "as" -> getWebResourceResponse(key.substring(3),"text/javascript")

                "ax" -> getWebResourceResponse(key.substring(3),"text/css")

                else -> null

            }
        }

        return null
    }

    private fun getWebResourceResponse(filePath:String,type:String):WebResourceResponse?{
        return try {
            // Opens the path from the app's assets with the given MIME type. Any failure, such as
            // a missing asset, is printed and yields null, so the request falls through to
            // onLoadRes.
            WebResourceResponse(type, "UTF-8",App.getContext().resources.assets.open(filePath))
        }catch (e:Exception){
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取mBrowser中注册的js脚本
     */
    private fun getWebResourceScript(signName:String):WebResourceResponse{
        // An unknown script name still yields an empty response rather than null, so the request
        // is answered locally and never loaded normally.
        val sign = ScriptUtils.findBySign(signName)?:return WebResourceResponse(null,null, null)

        // The script code is encoded with Kotlin's default UTF-8, matching the encoding declared
        // in the response.
        val stream = ByteArrayInputStream(sign.code.toByteArray())

        return WebResourceResponse("text/javascript", "UTF-8",stream)
    }

    /**
     * Both overloads delegate to WebKt.onNewUrl, whose result decides whether the WebView skips
     * loading the URL itself; this newer overload also passes the request.
     */
    @SuppressLint("RequiresFeature")
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean
            = mWeb.onNewUrl(request.url.toString(),request)
    // 实现页面跳转 goto page
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null URL becomes an empty string, and this older overload passes no request object.
        return mWeb.onNewUrl(url?:"", null)
    }

}
