/*
 * Defines what an element-debug host exposes: the page and URL being inspected, plus exit and
 * selection-scope commands.
 */
package cn.nr19.mbrowser.view.main.pageview.web.element_debug

import cn.wellalix.page.web.WebKt

interface OnElementDebugEventListener {
    val web: WebKt
    val url:String
    fun exit(hideElem:String)

    /**
     * 全数据
     */
    fun full()

    /**
     * 选择子集
     */
    fun select()

    /**
     * 父级
     */
    fun patent()
}
