/*
 * Builds an AlertDialog holding a vertical column of EditText boxes, one slot per hints entry, and
 * reports their text when the positive button is tapped. The secondary constructor packs three
 * boxes into arrays and adapts the two-string callback to read the first two results. show() keeps
 * a slot list parallel to hints, so hidden boxes still hold their place in the reported array.
 */
package cn.wellalix.utils

import android.content.Context
import android.text.InputType
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * 输入对话框：每个 hints 元素一个输入框（hint 为 null 的不显示），values 为各框的初始内容。
 * 点 ok 关闭对话框、收起输入法，再把所有框的内容（隐藏的框为空文本）按顺序交给 listener；
 * cancel 为 null 时不显示取消按钮。inputType 为 0 时用普通多行文本。
 */
class InputAction(
    val title: String?,
    val hints: Array<String?>,
    val values: Array<String?>,
    val inputType: Int,
    val ok: String?,
    val cancel: String?,
    val listener: ((Array<String>) -> Unit)?
) : (AppCompatActivity) -> Unit {

    /** 最多三个输入框：标题、各框的提示与内容（提示为 null 的框不显示）、输入类型、按钮文字；回调取前两个框 */
    constructor(title: String?, hint0: String?, value0: String?, inputType: Int, hint1: String?, value1: String?,
                hint2: String?, value2: String?, confirm: String?, cancel: String?, listener: (String, String) -> Unit)
            : this(title, arrayOf(hint0, hint1, hint2), arrayOf(value0, value1, value2), inputType, confirm, cancel,
                   { r: Array<String> -> listener(r[0], r[1]) })

    override fun invoke(activity: AppCompatActivity) {
        show(activity, null)
    }

    /** extra：放在输入框下方的其它控件，可为 null */
    fun show(activity: AppCompatActivity, extra: android.view.View?) {
        // A finishing activity shows nothing, so the listener is never called.
        if (activity.isFinishing) return
        val density = activity.resources.displayMetrics.density
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        val pad = (16 * density).toInt()
        // Padding is 16 dp on the sides and half that on top: at density 2 this is 32 px and 16
        // px.
        root.setPadding(pad, pad / 2, pad, 0)
        val edits = ArrayList<EditText?>()
        for (i in hints.indices) {
            // The first box is always shown, even with a null hint; each later null hint keeps a
            // null slot so positions line up.
            if (i > 0 && hints[i] == null) {
                edits.add(null)
                continue
            }
            val ed = EditText(activity)
            ed.hint = hints[i] ?: ""
            // Both 0 and 1 give multi-line plain text; any other value is used as given.
            ed.inputType = if (inputType == 0 || inputType == 1) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE else inputType
            // setInputType 可能把输入框改成单行，这里统一改回多行并自动换行。
            ed.isSingleLine = false
            ed.setHorizontallyScrolling(false)
            // getOrNull lets values be shorter than hints; boxes past its end start empty.
            val v = values.getOrNull(i)
            if (v != null) ed.setText(v)
            root.addView(ed, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            edits.add(ed)
        }
        if (extra != null) root.addView(extra)
        val builder = AlertDialog.Builder(activity)
        if (title != null) builder.setTitle(title)
        builder.setView(root)
        builder.setPositiveButton(ok ?: "确定") { dialog, _ ->
            hideInput(activity, root)
            dialog.dismiss()
            // The array has one entry per hints element: with hints [a, null, null] and text x it
            // is [x, "", ""], so the constructor's r[1] is empty.
            listener?.invoke(Array(edits.size) { edits[it]?.text?.toString() ?: "" })
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel) { dialog, _ ->
                hideInput(activity, root)
                dialog.dismiss()
            }
        }
        val dia = builder.show()
        // The flag is cleared after show so the input method can open for these boxes.
        dia.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Slot 0 is never null, so this focuses the first box; with empty hints nothing is
        // focused.
        edits.firstOrNull()?.requestFocus()
    }

    private fun hideInput(ctx: Context, v: android.view.View) {
        try {
            (ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(v.windowToken, 0)
        } catch (e: Exception) {
        }
    }
}
