/*
 * Reloads the current page only when its PAGE_URL is "m:home"; any other page is left alone.
 */
package cn.wellalix.config

import cn.wellalix.activity.BrowserActivity

internal object HomeReloader : (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) {
        if(it.getCurrentPage()?.PAGE_URL == "m:home") it.getCurrentPage()?.onReload()
    }
}
