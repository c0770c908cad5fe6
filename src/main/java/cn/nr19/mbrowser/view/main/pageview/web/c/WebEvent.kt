/*
 * Supplies empty default handlers for page events such as colour changes, scrolling, load
 * progress, errors, titles, new URLs and resource loads, so a subclass overrides only the events
 * it cares about. onNewUrl is the only handler with a result, and it answers false unless
 * overridden.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c

import android.view.View

import cn.wellalix.page.web.c.WebResItem

import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest

open class WebEvent {
    open fun colorChanged(type: Int, color: Int) {}

    open fun openElementDebugMode(enable: Boolean) {}

    open fun scroll(contentHeight: Float, curPosition: Float) {}

    open fun onInterceptAdSizeChange(
        size: Int
    ) { }

    open fun onReceivedError(
        webView: View?,
        webResourceRequest: WebResourceRequest?,
        webResourceError: WebResourceError?
    ) { }

    open fun onProgressChanged(webView: View?, progress: Int) { }

    open fun onFinished(webView: View?, s: String?) { }

    open fun onStart() { }

    open fun onNewUrl(webView: View?, url: String, referer: String): Boolean {
        return false
    }

    /**
     * The request headers may be null, so an override has to handle a missing map.
     */
    open fun onLoadRes(resItem: WebResItem, requestHeaders: Map<String, String>?) {}

    open fun onOpenThireApp(url:String){

     }
    open fun onReceivedTitle(title:String, url: String?) { }

    open fun scrollToTop(){}
    open fun scrollToBottom(){}
}
