/*
 * A module view that shows the host URL, after variable substitution, in an embedded WebView with
 * JavaScript and DOM storage enabled. onStart builds the view, onLoad marks the module as loading
 * and opens the page, and each finished page load reports ok.
 */
package cn.nr19.mbrowser.fn.qm.mou.`fun`.web

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.nr19.mbrowser.fn.qm.mou.QoVue
import cn.nr19.mbrowser.utils.State
import cn.nr19.u.utils.J

/**
 * 网页模块：没有额外设置，在模块内打开宿主地址（变量解析后）。
 */
class QvWeb(context: Context) : QoVue(context) {

    private var mWeb: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onStart(): String? {
        // The URL is resolved here and again in onLoad. If it resolves empty, onStart returns an
        // error before any WebView is created.
        val url = nVarHelper.parserContent(nHost.url)
        if (J.empty(url)) return "没有网页地址"
        val web = WebView(context)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, u: String?) {
                // This fires for every completed load, including later navigations inside the
                // page, and reports ok each time.
                onStateChange(State.ok, null)
            }
        }
        addView(web)
        mWeb = web
        return null
    }

    override fun onLoad() {
        super.onLoad()
        onStateChange(State.ing, null)
        mWeb?.loadUrl(nVarHelper.parserContent(nHost.url))
    }

    override fun onKill() {
        super.onKill()
        // The view is destroyed and cleared, so a later onLoad loads nothing.
        mWeb?.destroy()
        mWeb = null
    }
}
