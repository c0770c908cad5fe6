/*
 * Base fragment for browser pages that holds a page's title, URL, keyword, colors, ad size and a
 * list of navigation events, and gives subclasses hooks to override. A sign made at construction
 * identifies each instance. The event list is changed through lambdas passed to App helpers, and
 * is reset by onReload. Resuming or refreshing asks the browser activity to update its home state.
 */
package cn.wellalix.page

import android.content.Context
import androidx.fragment.app.Fragment
import app.ui.AppUtils2
import cn.wellalix.config.App
import cn.wellalix.config.item.NavEventItem

open class Page : Fragment() {
    var PAGE_SIGN: String

    var PAGE_ENGINE = 0
    var PAGE_PROGRESS = 0
    var PAGE_NAME = ""
    var PAGE_URL = ""
    var PAGE_AD_SIZE = 0
    var PAGE_KEYWORD = ""
    var PAGE_COLOR_HEADER = 0
    var PAGE_COLOR_BOTTOM = 0
    var PAGE_TOUCHBACK = true

    var isPreLoad = 0
    private var PAGE_EVENT = mutableListOf<NavEventItem>()
    lateinit var ctx: androidx.appcompat.app.AppCompatActivity

    var initViewCompleteListener: (() -> Unit)? = null
    var touchSlideStateListener: ((Boolean) -> Unit)? = null

    init {
        // The sign is the md5 of "a" joined with the current time in milliseconds.
        PAGE_SIGN = AppUtils2.md5("a".plus(System.currentTimeMillis()))
    }

    fun addEvent(event: NavEventItem) {
        // Adds go through App.runOnBrowserActivity, while clear and remove go through App.runOnUi.
        App.runOnBrowserActivity { PAGE_EVENT.add(event) }
    }

    fun clearEvent() {
        App.runOnUi { PAGE_EVENT.clear() }
    }

    fun eventRemove(event: NavEventItem) {
        App.runOnUi { PAGE_EVENT.remove(event) }
    }

    fun getEventList(): MutableList<NavEventItem> {
        // Returns the backing list itself, so a caller's changes alter this page's events.
        return PAGE_EVENT
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that is not androidx.appcompat.app.AppCompatActivity throws ClassCastException here.
        ctx = context as androidx.appcompat.app.AppCompatActivity
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        App.runOnBrowserActivity { it.updateHomeState() }
    }

    override fun onPause() {
        super.onPause()
    }

    open fun addBookmark() {

    }

    open fun onBack(): Boolean {
        return false
    }

    /**
     * Name, URL and keyword are kept; only ad size, colors and events are reset.
     */
    open fun onReload() {
        PAGE_AD_SIZE = 0
        PAGE_COLOR_BOTTOM = 0
        PAGE_COLOR_HEADER = 0
        PAGE_EVENT.clear()
    }

    open fun sendSign(sign: String) {

    }

    open fun getPageContent(sign: String): String? {
        return when (sign) {
            "title" -> PAGE_NAME
            "url" -> PAGE_URL
            "keyword" -> PAGE_KEYWORD
            else -> null
        }
    }

    /**
     * Sign "url" yields PAGE_URL, while an unknown sign such as "foo" gets null from the lookup,
     * which the callback receives as "".
     */
    open fun getPageContent(sign: String, callback: (String) -> Unit) {
        val result = getPageContent(sign)
        callback(result ?: "")
    }

    /**
     * 在View绘制完成后调用，触发并清除 initViewCompleteListener
     * */
    fun initViewFinished() {
        initViewCompleteListener?.invoke()
        // Clearing after the call makes a listener fire at most once per assignment.
        initViewCompleteListener = null
    }

    fun onRefreshPage() {
        App.runOnBrowserActivity { it.updateHomeState() }
    }
}
