/*
 * Hands each click on the button, together with the list view it was built with, to
 * AppUtils2.toggleHide.
 */
package app.core.ext.module.edit

import android.view.View
import app.ui.AppUtils2

/**
 * 接口列表标题栏的“隐藏”按钮：点一下在显示与隐藏之间切换 listView，按钮样式随之更新。
 */
class HideClickListener(private val listView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils2.toggleHide(v, listView)
    }
}
