/*
 * Applies the current page animation setting to each window's pager in the browser activity's
 * frame, and does nothing when there is no frame.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.AppInfo

internal object ApplyPageAnimAction : (BrowserActivity) -> Unit {

    override fun invoke(ctx: BrowserActivity) {
        val windows = ctx.frame?.windows ?: ArrayList()
        for (ft in windows) {
            ft.mVp.setAnim(AppInfo.pageAnim)
        }
    }
}
