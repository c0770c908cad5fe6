/*
 * Applies AppInfo.cachePageSize as the offscreenPageLimit of every window's pager, and throws if
 * the frame is null.
 */
package cn.wellalix.config

import cn.wellalix.activity.BrowserActivity

object MaxCachePageSize : (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) {
        it.frame!!.windows.forEach { ft ->
            ft.mVp.offscreenPageLimit = AppInfo.cachePageSize
        }
    }
}
