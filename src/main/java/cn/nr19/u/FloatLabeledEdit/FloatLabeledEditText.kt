/*
 * Intercepts each EditText added as a child, pushes it below a small label and watches its text so
 * the label shows only while there is input. Any other child is added unchanged. The hint given to
 * setHint is kept in the label and copied to the input, whichever is attached first.
 */
package cn.nr19.u.FloatLabeledEdit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 浮动标签输入框：包着一个 EditText，上方的小标签显示提示文字，输入框为空时标签隐藏、提示显示在框内。
 */
class FloatLabeledEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val label = TextView(context).apply { textSize = 12f; visibility = View.INVISIBLE }
    private var editText: EditText? = null

    init {
        // Added through super so the override does not treat the label as an input.
        super.addView(label, -1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is EditText) {
            editText = child
            // 标签占据顶部，输入框下移一行
            val lp = if (params is ViewGroup.MarginLayoutParams) LayoutParams(params) else LayoutParams(params)
            if (params is LayoutParams) lp.gravity = params.gravity
            // Label text size is in pixels: a 12 sp label at density 2 is 24 px, giving a 36 px
            // top margin that replaces any given top margin.
            lp.topMargin = (label.textSize * 1.5f).toInt()
            super.addView(child, index, lp)
            child.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: android.text.Editable?) {
                    label.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                }
            })
            if (label.text.isNotEmpty()) child.hint = label.text
            label.visibility = if (child.text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        } else {
            super.addView(child, index, params)
        }
    }

    /** 设置标签与输入框的提示文字 */
    fun setHint(hint: CharSequence?) {
        label.text = hint
        editText?.hint = hint
    }
}
