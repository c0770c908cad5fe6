/*
 * Shows a caller-built view as the whole content of an AlertDialog and hands the dialog back for
 * wiring.
 */
package cn.wellalix.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * 以自定义视图 v 作为内容显示一个对话框，显示后把对话框和界面交给 listener，由调用者自己绑定按钮。
 * AlertDialog 显示时会装入自己的布局，所以在 show() 之后再放入 v；并清除 ALT_FOCUSABLE_IM，
 * 让视图里的输入框可以弹出输入法。
 */
class NewViewDialog(
    val view: View,
    val listener: ((dialog: Dialog, ctx: Activity) -> Unit)? = null
) : (AppCompatActivity) -> Unit {

    var dialog: Dialog? = null

    override fun invoke(activity: AppCompatActivity) {
        if (activity.isFinishing) return
        (view.parent as? ViewGroup)?.removeView(view)
        val dia = AlertDialog.Builder(activity).create()
        dia.show()
        dia.window?.setContentView(view)
        dia.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // The field stays null until a dialog is actually shown.
        dialog = dia
        listener?.invoke(dia, activity)
    }
}
