/*
 * Builds and shows an AlertDialog whose buttons report their index to an optional listener.
 */
package cn.wellalix.utils

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * 文本对话框：标题可空，按钮从左到右 bt0(确定位，回报 0)、bt1(取消位，回报 1)、bt2(中立位，回报 2)。
 * 作为 (activity)->Unit 交给 App.runOnCurrentActivity 在当前界面上显示。
 * 没有任何按钮文字时只显示一个“确定”。
 */
class TextOptions(
    val title: String?,
    val text: String?,
    val bt0: String?,
    val listener: ((Int) -> Unit)?,
    val bt1: String? = null,
    val bt2: String? = null
) : (AppCompatActivity) -> Unit {

    override fun invoke(activity: AppCompatActivity) {
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity)
        // An empty title is treated like null, so no title row appears.
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        builder.setMessage(text ?: "")
        // With a null listener each button still closes the dialog.
        builder.setPositiveButton(bt0 ?: "确定") { _, _ -> listener?.invoke(0) }
        // Bt1 and bt2 appear only when their text is non-null; an empty string still adds a
        // button.
        if (bt1 != null) builder.setNegativeButton(bt1) { _, _ -> listener?.invoke(1) }
        if (bt2 != null) builder.setNeutralButton(bt2) { _, _ -> listener?.invoke(2) }
        builder.show()
    }
}
