/*
 * Reads content from pages of the current window in App.browserActivity, and runs navigation
 * events on the current page.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.item.NavEventItem

/**
 * 用于获取浏览器中的页面元素内容
 */
object PageContentManager {


    fun aty(): BrowserActivity{
        // The !! throws when no browser activity is set; only the first getContent catches that.
        return App.browserActivity!!
    }

    fun getContent( pageSign: String, contentSing: String ): Any? {
        return try {
             // Returns null when there is no current window or no page with pageSign, or when
             // anything throws.
             aty().getCurrentWindow()?.findPage( pageSign )?.getPageContent( contentSing )
        }catch ( e: Exception ){
            e.printStackTrace()
            return null
        }
    }

    /**
     * Not wrapped in try. If the window or page is missing, the callback is never called.
     */
    fun getContent( pageSign: String, contentSing: String, callback: (json: String)->Unit ) {
        aty().getCurrentWindow()?.findPage( pageSign )?.getPageContent( contentSing, callback )
    }

    fun runEvent(event: NavEventItem) {
        App.uiThread {
            it.getCurrentPage()?.let { p->
                if( p.PAGE_SIGN == event.page ){
                    // Runs only when the current page's PAGE_SIGN equals event.page. For "page:x",
                    // "x" is sent to the page; any other funt is loaded as a URL.
                    if( event.funt.startsWith("page:") ){
                        p.sendSign( event.funt.substring(5) )
                    }else Manager.loadUrl( event.funt )
                }
            }
        }
    }

}
