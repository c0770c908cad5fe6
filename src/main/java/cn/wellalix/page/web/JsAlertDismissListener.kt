/*
 * Ignores the button click, so pressing it only closes the alert dialog.
 */
package cn.wellalix.page.web

import android.content.DialogInterface

/**
 * 提示框按钮点击后不做其他处理
 */
object JsAlertDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }

}
