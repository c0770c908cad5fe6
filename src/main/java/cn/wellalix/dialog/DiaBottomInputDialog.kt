/*
 * Builds a bottom-sheet input dialog entirely in code, with no layout file. The chained setters
 * record the title, hint, confirm text, keyboard type and listener. onCreateView reads the title,
 * hint, confirm text and input type only once, so they must be set before the view is created. The
 * listener is read when confirm is tapped. showAllowingStateLoss adds the fragment through its own
 * transaction.
 */
package cn.wellalix.dialog

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import cn.wellalix.R
import cn.wellalix.config.App
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 底部输入弹窗：标题、一个输入框、取消与确认两个按钮。
 * 确认时把输入内容（第一个值）和空的第二个值交给 setOn 的监听，然后关闭。
 */
class DiaBottomInputDialog : BottomSheetDialogFragment() {

    private var title: String? = null
    private var hint: String? = null
    private var btText2: String? = null
    /**
     * Defaults to plain text; edit_url replaces it with the URI variant.
     */
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var listener: ((String, String) -> Unit)? = null

    /** 输入框按网址键盘输入 */
    fun edit_url(): DiaBottomInputDialog {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        return this
    }

    fun setTitle(title: String?): DiaBottomInputDialog {
        this.title = title
        return this
    }

    fun setHint(hint: String?): DiaBottomInputDialog {
        this.hint = hint
        return this
    }

    /** 确认按钮的文字 */
    fun setBtText2(text: String?): DiaBottomInputDialog {
        btText2 = text
        return this
    }

    fun setOn(listener: (String, String) -> Unit): DiaBottomInputDialog {
        this.listener = listener
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ctx = inflater.context
        // 16 dp in pixels: at density 2.0 this gives 32 px, and the buttons use half of it
        // vertically.
        val pad = (16 * ctx.resources.displayMetrics.density).toInt()
        val root = LinearLayout(ctx)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(pad, pad, pad, pad)

        val ttTitle = TextView(ctx)
        ttTitle.text = title ?: ""
        // A null or empty title still adds the view, but as GONE, so it takes no space.
        ttTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        root.addView(ttTitle)

        val td0 = EditText(ctx)
        td0.hint = hint ?: ""
        td0.inputType = inputType
        root.addView(td0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val buttons = LinearLayout(ctx)
        buttons.gravity = Gravity.END
        val btCancel = TextView(ctx)
        btCancel.text = App.getString(R.string.cancel)
        btCancel.setPadding(pad, pad / 2, pad, pad / 2)
        btCancel.setOnClickListener { dismissAllowingStateLoss() }
        val btConfirm = TextView(ctx)
        btConfirm.text = btText2 ?: App.getString(R.string.confirm)
        btConfirm.setPadding(pad, pad / 2, pad, pad / 2)
        btConfirm.setOnClickListener {
            // With no listener set, confirm just closes the sheet, the same as cancel.
            dismissAllowingStateLoss()
            listener?.invoke(td0.text.toString(), "")
        }
        buttons.addView(btCancel)
        buttons.addView(btConfirm)
        root.addView(buttons, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        return root
    }

    /**
     * commitAllowingStateLoss does not throw if the manager has already saved its state, though
     * the add can then be lost on restore.
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
