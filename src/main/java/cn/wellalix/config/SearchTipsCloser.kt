/*
 * Asks the search view, if there is one, to refresh its engines through upEngine.
 */
package cn.wellalix.config

import cn.wellalix.activity.BrowserActivity

object SearchTipsCloser : (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) {
        it.search?.upEngine()
    }

}
