/*
 * The callback contract that editor data items use to reach their host: set an attribute view, get
 * lists for type codes, hide or show the host window, and register interface items and other
 * views.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View

interface QmEditorMouListener {
    /**设置属性*/
    fun setAttr(attr: View?)

    /**获取修饰*/
    fun getMouList(vararg type:Int): List<String>

    /**隐藏或显示窗口*/
    fun hideHost(hide:Boolean)

    /**设置调用界面*/
    fun setIns(vararg v: QmouInterfacelItem)
    /**设置其他界面*/
    fun setOthef(vararg v: View)
}
