/*
 * Drives element debugging for a page through the WebController callbacks, acting on the given
 * WebKt view and on the code view held by the WebPage. Each callback maps to one debug action:
 * closing, toggling select mode, selecting the parent, or showing and hiding the web view.
 */
package app.web.debug

import android.view.View
import android.widget.RelativeLayout
import app.web.controller.WebController
import cn.wellalix.config.App
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

/**
 * 元素调试代码
 */
class  ElementDebugPresenter(val web: WebKt, val page: WebPage): WebController {
    override fun getUrl(): String {
        return page.getUrl()
    }

    override fun getWebView(): WebKt {
        return web
    }

    /**
     * The argument is ignored; the call only closes element debugging on the page.
     */
    override fun loadUrl(hideElem: String) {
        WebUtils.closeElementDebug(page)
    }

    /**
     * 切换元素调试模式，并同步选择按钮状态
     */
    override fun destroy() {
        // The web view's debug flag picks the direction, and the select button is set to match.
        if(!web.isElementDebugState){
            web.ininElementDebugMode()
            page.mElementDebugCodeView?.setSelectButtonState(true)
        }else{
            web.closeElementDebugMode()
            page.mElementDebugCodeView?.setSelectButtonState(false)
        }
    }

    /**
     * 选取当前元素的父元素
     */
    override fun reload() {
        // Works only in debug mode; otherwise a message is shown.
        if(!web.isElementDebugState){
            App.showMessage("请先选中元素！")
            return
        }
        web.evaluateJavascript("javascript:mbrowser_element_getPatent()" )
    }

    /**
     * 显示或者隐藏[web]
     *
     */
    override fun pause() {
        val lp = page.mElementDebugCodeView?.layoutParams as RelativeLayout.LayoutParams
        // Showing the web view drops the code view's below-statebar rule; hiding it pins the code
        // view under the status bar.
        if((web as View).visibility == View.GONE){
            (web as View).visibility = View.VISIBLE
            lp.removeRule(RelativeLayout.BELOW)
        }else{
            lp.addRule(RelativeLayout.BELOW, R.id.statebar)
            (web as View).visibility = View.GONE
        }
    }

}
