/*
 * Action that has the browser activity reload its current page through reloadPage.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity

/**
 * 当前页面重新加载
 */

object ReloadAction:(BrowserActivity) -> Unit {
    override fun invoke(activity: BrowserActivity) {
        activity.reloadPage()
    }
}
