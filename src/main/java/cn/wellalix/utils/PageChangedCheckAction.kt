/*
 * Refreshes the browser's home state through PageChangeAction, only when the given page is the
 * current page.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.page.Page

class PageChangedCheckAction(private val page:Page):(BrowserActivity) -> Unit {
    override fun invoke(activity: BrowserActivity) {
        if(activity.getCurrentPage() == page) App.runOnBrowserActivity(PageChangeAction)
    }
}
