/*
 * Action that has the browser activity refresh its home state through updateHomeState.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity

 object PageChangeAction:(BrowserActivity) -> Unit {
    override fun invoke(activity: BrowserActivity) {
        activity.updateHomeState()
    }
}
