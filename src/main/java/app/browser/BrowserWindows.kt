package app.browser

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.page.Page

/**
 * 新窗口打开页面: shows the page in a new window of the browser (BrowserActivity.showPage)
 */
fun BrowserActivity.addWindow(page: Page) {
    showPage(page)
}
