/*
 * Shows a minimal bottom-sheet dialog fragment whose whole view is a bare FrameLayout built in
 * code. setContent replaces the frame's single child. Once the activity is created,
 * fitsSystemWindows is cleared on the ancestor three levels above the view, and the view's direct
 * parent is given a transparent background. resumeCallback runs once, on the next resume.
 */
package app.dlna.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.nr19.mbrowser.R
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class FrameDialog: BottomSheetDialogFragment() {
    lateinit var ctx: Context
    lateinit var rootView:View
    var contentFrame: FrameLayout? = null
    var resumeCallback: (()->Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = FrameLayout(inflater.context)
        // A freshly created FrameLayout has no child with this id, so the fallback on the next
        // line makes contentFrame the root itself.
        contentFrame = rootView.findViewById<FrameLayout>(R.id.frameContent)
        if(contentFrame == null)contentFrame = rootView as FrameLayout
        return rootView
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    fun showDialog(manager: FragmentManager, s: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, s)
        transaction.commit()
    }

    fun setContent(v:View){
        contentFrame?.removeAllViews()
        // Without explicit params, the FrameLayout supplies its default params, which are
        // MATCH_PARENT in both directions.
        contentFrame?.addView(v)
    }
    override fun onActivityCreated( savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing view, a missing ancestor or a failed cast is caught and only printed, leaving
        // the sheet's default styling in place.
        try {
            (view!!.parent.parent.parent as View).setFitsSystemWindows(false)
            (view!!.parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
        }catch ( e:java.lang.Exception){
            e.printStackTrace()
        }

    }

    override fun onAttach(context: Context) {
        // ctx is assigned before super.onAttach, so it is already set during the superclass's
        // attach handling.
        ctx = context
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        resumeCallback?.invoke()
        // Clearing the callback makes it one-shot.
        resumeCallback = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
