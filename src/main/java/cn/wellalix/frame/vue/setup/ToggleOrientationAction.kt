/*
 * Wraps BrowserActivity.toggleOrientation as a function object that can be passed to
 * App.runOnBrowserActivity.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.activity.BrowserActivity

internal object ToggleOrientationAction : (BrowserActivity) -> Unit {

    override fun invoke(ctx: BrowserActivity) {
        ctx.toggleOrientation()
    }
}
