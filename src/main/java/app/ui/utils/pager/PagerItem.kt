/*
 * Holds one ViewPager page's view and title; id reads and writes the same index.
 */
package app.ui.utils.pager

import android.view.View

/**
 * ViewPager 中的一页：页面视图与标题；index（也叫 id）由调用者记下该页对应的编号。
 */
class PagerItem(var view: View, var title: String? = null) {
    var index: Int = 0

    var id: Int
        get() = index
        set(value) {
            index = value
        }
}
