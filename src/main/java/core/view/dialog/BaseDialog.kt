/*
 * Bottom sheet fragment whose content is a bare FrameLayout created in onCreateView.
 * contentBuilder runs right after the frame exists, so setPage calls inside it land in the frame.
 * The frame reference is cleared with the view, so setPage outside the view's lifetime does
 * nothing.
 */
package core.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 底部弹出的页面对话框。子类在 contentBuilder 里用 setPage 放入页面视图；close() 关闭。
 * layoutRes() 为 0 时按内容高度弹出，其它值时直接完全展开。
 */
open class BaseDialog : BottomSheetDialogFragment() {

    lateinit var ctx: Context

    /** 创建视图时调用一次，用来放入页面 */
    var contentBuilder: (() -> Unit)? = null

    private var frame: FrameLayout? = null

    open fun layoutRes(): Int = 0

    override fun onAttach(context: Context) {
        // ctx is set on attach so that contentBuilder can use it. Reading it before attach throws.
        ctx = context
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val f = FrameLayout(inflater.context)
        frame = f
        contentBuilder?.invoke()
        return f
    }

    override fun onStart() {
        super.onStart()
        // A non-zero layoutRes only switches the sheet to expanded; no layout is inflated from it
        // here.
        if (layoutRes() != 0) {
            (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /** 以 v 作为对话框内容 */
    fun setPage(v: View) {
        val f = frame ?: return
        (v.parent as? ViewGroup)?.removeView(v)
        // Replaces the previous page. v was detached from any earlier parent first, since addView
        // rejects a view that already has one.
        f.removeAllViews()
        f.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun close() {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        frame = null
        super.onDestroyView()
    }
}
