/*
 * Updates the frame's navigation layout for the current page, and returns early when there is no
 * frame or no current page.
 */
package cn.wellalix.config

import cn.wellalix.activity.BrowserActivity

object TouchNavMode : (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) {
        it.frame?.updateNavLayout(it.getCurrentPage() ?:return)
    }
}
