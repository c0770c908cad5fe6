/*
 * Hands the script to the browser's current page when that page is a WebPage, then toasts a
 * message saying whether it was injected.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.page.web.WebPage

class RunScriptAction(private val item:ScriptItem):(BrowserActivity)->Unit {
    override fun invoke(view: BrowserActivity) {
        var msg = "注入页面无效"
        val page = view.getCurrentPage()
        if (page is WebPage) {
            page.putScript(item)
            msg = "已注入"
        }
        App.toast(msg)
    }
}
