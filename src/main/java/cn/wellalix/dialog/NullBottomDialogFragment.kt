/*
 * Bottom-sheet dialog with an empty frame that subclasses fill through setView. onCreateView
 * inflates dialog_nullframe and caches its content frame. onActivityCreated turns off
 * fitsSystemWindows three levels above the view and makes the direct parent transparent.
 * onCreateCompleteEvent fires once on the first resume, and nDismissListener fires after each
 * dismissal.
 */
package cn.wellalix.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import cn.wellalix.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 空内容弹窗,可以自定义view
 */
open class NullBottomDialogFragment : BottomSheetDialogFragment(){
    lateinit var ctx: Context;
    lateinit var mView: View
    /**
     * Stays null until onCreateView runs, so setView called before that does nothing.
     */
    var mFrame: FrameLayout? = null
    var mDismissed = false
    var mShownByMe = false
    /**
     * 创建完成事件
     */
    var onCreateCompleteEvent :(()->Unit)? = null
    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        try {
            (view!!.parent.parent.parent as View).fitsSystemWindows = false;
            (view!!.parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.dialog_nullframe,null)

        mFrame = mView.findViewById<FrameLayout>(R.id.frameContent);

        return  mView
    }



    protected fun setView(v: View){
        mFrame?.removeAllViews();
        // Added without layout params, so the frame applies its default params.
        mFrame?.addView(v)
    }

    protected fun setBackColor(color:Int){
        // mView is lateinit, so this throws if called before onCreateView.
        mView.setBackgroundColor(color)
    }

    override fun onResume() {
        super.onResume()
        onCreateCompleteEvent?.invoke()
        onCreateCompleteEvent = null
    }

    var  nDismissListener:(()->Unit)? = null

     override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        nDismissListener?.invoke()
    }

    /**
     * 显示弹窗，允许状态丢失
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        mDismissed = false
        mShownByMe = true
        // The state is flagged as shown before the transaction; the add may be lost if the manager
        // has already saved its state.
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
