/*
 * Connects a Tencent smtt WebView to a WebKt page. Page-start and navigation callbacks go straight
 * to WebKt. Each resource request is first checked by getLocalResFile, which asks
 * WebUtils.getScriptKey for a key. The key's two-letter prefix selects one of three answers: a
 * script from ScriptUtils, a file from the app's assets, or an empty response. If no local answer
 * applies, WebKt.onLoadRes decides whether to block the request. HTTP auth challenges open a
 * username and password dialog on the current activity and pass the result to the handler.
 */
package cn.wellalix.page.web

import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Message
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout

import cn.wellalix.config.App
import cn.wellalix.utils.ScriptUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.io.IOException

import app.ui.AppUtils2

class XKtClient(
    webk:WebKt
): WebViewClient(){

    val mWeb:WebKt = webk

    /**
     * Returns null when the URL has no key or the prefix is unknown, so the caller falls back to
     * WebKt.onLoadRes.
     */
    private fun getLocalResFile(url:String):WebResourceResponse?{
        if(AppUtils2.isEmpty(url)) return null
        val key = WebUtils.getScriptKey(url)
        key?:return null
        // The first two characters pick the branch, and substring(3) drops them plus one separator
        // character. For example, a key "as_a.js" would load the asset "a.js". The key must be at
        // least two characters long for this branch check.
        return when(key.substring(0,2)){
            "js" -> {
                getWebResourceScript(key.substring(3))
            }
            "as" -> {
                getWebResourceResponse(key.substring(3))
            }
            "nt"->{
                // A non-null response with no data is served instead of the network load, so the
                // request is effectively blocked.
                WebResourceResponse(null,null,null)
            }
            else -> null
        }
    }

    /**
     * 读取 assets 中的资源
     */
    private fun getWebResourceResponse(assetsRes:String):WebResourceResponse?{
        try {
            // A missing asset raises IOException and yields null, which lets the request continue
            // to WebKt.onLoadRes.
            val inputStream = mWeb.ctx.resources.assets.open(assetsRes)
            // The MIME type is always text/javascript, whatever kind of file the asset is.
            return WebResourceResponse("text/javascript","UTF-8",inputStream)
        }catch (e:IOException){
            return null
        }
    }

    /**
     * 按标识返回脚本内容
     */
    private fun getWebResourceScript(sign:String):WebResourceResponse{
        ScriptUtils.findBySign(sign).run {
            // An unknown sign still returns an empty response, so the network request is
            // suppressed rather than passed through.
            this?:return WebResourceResponse(null,null,null)
            // Kotlin's toByteArray encodes as UTF-8 by default, which matches the declared
            // encoding.
            return WebResourceResponse("text/javascript","UTF-8",this.code.toByteArray().inputStream())
        }
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        super.onFormResubmission(view, dontResend, resend)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // WebKt is notified after the base class has handled the page start.
        this.mWeb.onLoadStart()
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {

        // The dialog needs an activity context, so it is built inside App.withActivity rather than
        // with the application context.
        App.withActivity { ctx ->
            val usernameInput = EditText(ctx).apply {
                hint = "名称"
            }
            val passwordInput = EditText(ctx).apply {
                hint = "密码"
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            val layout = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                addView(usernameInput)
                addView(passwordInput)
            }
            // Because the dialog is not cancelable, the handler is answered only through the
            // confirm or cancel button.
            val alert =  AlertDialog.Builder(ctx)
                .setTitle("登录")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("确定"){
                    // The typed values are passed exactly as entered, including empty strings.
                    dialog,_->
                    handler.proceed(usernameInput.text.toString(),passwordInput.text.toString())
                    dialog.dismiss()
                }
                .setNegativeButton("取消"){
                    dialog, _ ->
                    handler.cancel()
                    dialog.dismiss()
                    view!!.stopLoading()
                }
            // The dialog is shown only when a WebView was supplied.
            if(view!=null){
                alert.show()
            }
        }

    }

    override fun onReceivedLoginRequest(
        view: WebView?,
        realm: String?,
        account: String?,
        args: String?
    ) {
        super.onReceivedLoginRequest(view, realm, account, args)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val d1 = System.currentTimeMillis()

        val url = request.url.toString()

        // Local resources take priority. If WebKt.onLoadRes returns true, an empty response blocks
        // the load. Returning null lets the WebView fetch the URL normally.
        val res = getLocalResFile(url)
        if(res!=null) return res
        if(mWeb.onLoadRes(url,request.requestHeaders)){
            return WebResourceResponse(null,null,null)
        }
        return null
    }

    /**
     * Navigation decisions are delegated to WebKt.onNewUrl, whose boolean result tells the WebView
     * whether the load was taken over.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest
    ) = mWeb.onNewUrl(request.url.toString(),request)

    /**
     * The older overload maps a null URL to "" and passes no request object.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = mWeb.onNewUrl(url?:"", null)


}
