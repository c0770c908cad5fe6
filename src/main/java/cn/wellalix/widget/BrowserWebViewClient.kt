/*
 * WebView client that returns true for every request passed to shouldOverrideUrlLoading, so the
 * WebView never loads those navigations itself.
 */
package cn.wellalix.widget

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class BrowserWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

    }
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        return true
    }
}
