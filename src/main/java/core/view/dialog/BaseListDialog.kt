/*
 * Bottom sheet fragment that inflates layoutRes() as its root, or uses an empty FrameLayout for 0.
 * It then fills ttName with title and runs contentBuilder, so subclasses reach views through
 * rootView and insert content with setContent. root exists only between onCreateView and
 * onDestroyView. A title set outside that window is stored and applied at the next onCreateView.
 */
package core.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.nr19.mbrowser.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 底部弹出的列表对话框。layoutRes() 给出对话框布局（0 时为空白框），子类在 contentBuilder 里经
 * rootView() 取布局中的控件，用 setContent 放入列表视图（放进布局的 frame，没有 frame 时接在布局末尾），
 * title 显示在布局的 ttName 上；close() 关闭。
 */
open class BaseListDialog : BottomSheetDialogFragment() {

    lateinit var ctx: Context

    /** 创建视图时调用一次，用来放入内容 */
    var contentBuilder: (() -> Unit)? = null

    /** 由调用方设置，子类在打开新页面后调用 */
    var closeCallback: (() -> Unit)? = null

    private var root: View? = null

    var title: String = ""
        set(value) {
            field = value
            // Updates the shown title only while the view exists. Layouts without ttName are
            // skipped.
            root?.findViewById<TextView>(R.id.ttName)?.text = value
        }

    open fun layoutRes(): Int = 0

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = layoutRes()
        // attachToRoot is false because the fragment attaches the returned view itself.
        val v = if (layout != 0) inflater.inflate(layout, container, false) else FrameLayout(inflater.context)
        root = v
        v.findViewById<TextView>(R.id.ttName)?.text = title
        contentBuilder?.invoke()
        return v
    }

    /** 对话框布局的根视图，onCreateView 之后可用 */
    fun rootView(): View = root!!

    /** 以 v 作为列表内容 */
    fun setContent(v: View) {
        val r = root ?: return
        (v.parent as? ViewGroup)?.removeView(v)
        // Example: a root holding R.id.frame gets the frame's children replaced. A ViewGroup root
        // without it gets v appended after its existing views, and any other root ignores v.
        val frame = r.findViewById<ViewGroup>(R.id.frame)
        if (frame != null) {
            frame.removeAllViews()
            frame.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else if (r is ViewGroup) {
            r.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun close() {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        root = null
        super.onDestroyView()
    }
}
