/*
 * Action object that makes the browser activity run its handleBack method.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity

object GoBackAction:(BrowserActivity) -> Unit {
    override fun invoke(activity: BrowserActivity) {
        activity.handleBack()
    }
}
