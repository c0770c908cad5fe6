/*
 * Shows a bottom-sheet dialog fragment that inflates a layout, sizes an optional header and hosts
 * one content view in a frame. The layout comes from getLayoutRes(), which returns layoutRes
 * unless a subclass overrides it. setName, setContent and findAddButton read views that are
 * assigned in onCreateView, so they work only after the view has been created. The saved
 * nested-fragment state under stateKey is dropped both when state is saved and when it is
 * restored. resumeCallback runs once, on the next resume, while dismissCallback runs on every
 * dismiss.
 */
package app.dlna.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListView
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseSheetDialog : BottomSheetDialogFragment() {

    lateinit var ctx: androidx.appcompat.app.AppCompatActivity
    lateinit var rootView:View
    lateinit var nameView:TextView
    lateinit var contentFrame:FrameLayout
    var showCallback: (()->Unit)? = null
    var resumeCallback: (()->Unit)? = null
    var dismissCallback: (()->Unit)? = null

    @JvmField var layoutRes = R.layout.lpage_a
    private val stateKey = "android:support:fragments"
    /**
     * When true, onSaveInstanceState and onCreate both strip stateKey from the bundle.
     */
    private var clearStateOnSave:Boolean = true


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must be an androidx.appcompat.app.AppCompatActivity; any other context throws ClassCastException here.
        ctx = context as androidx.appcompat.app.AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The key is removed before super.onCreate so that the superclass never sees the stripped
        // state.
        if (savedInstanceState != null && clearStateOnSave) {
            savedInstanceState.remove(stateKey)
        }
        super.onCreate(savedInstanceState)
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    fun showDialog(manager: FragmentManager, s: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, s)
        transaction.commit()
    }

    /** As showDialog, but the transaction may be committed after the state is saved. */
    fun showAllowingStateLoss(manager: FragmentManager, s: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, s)
        transaction.commitAllowingStateLoss()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the layout root's own XML layout params are not applied; the header
        // lookup is null-tolerant, so a layout without headView is fine.
        rootView = inflater.inflate(getLayoutRes(),null)
        rootView.findViewById<View>(R.id.headView)?.let {
            it.layoutParams?.let { p ->
                p.height = App.getDimen(R.dimen.windowHeadHeight)
            }
        }
        // Both ttName and frame must exist in the layout, because assigning a missing view to
        // these non-null properties fails here.
        nameView = rootView.findViewById<TextView>(R.id.ttName)
        contentFrame = rootView.findViewById<FrameLayout>(R.id.frame)
        return rootView
    }

    open fun getLayoutRes():Int{
        return layoutRes
    }

    fun setName(name:String?){
        nameView.text = name
    }

    fun setContent(v:View){
        contentFrame.removeAllViews()
        // -1 is MATCH_PARENT, so the content fills the frame in both directions.
        contentFrame.addView(v,-1,-1)

        // Scrolling or nested scrolling is switched on for the known list and scroll types, so
        // their content can scroll inside the sheet; any other view type is added unchanged.
        if(v is IListView){
            //强制设置为true
            v.setScrollEnabled(true)
        }else if(v is EdListView){
            v.setScrollEnabled(true)
        }else if(v is RecyclerView){
            v.isNestedScrollingEnabled = true
        }else if(v is NestedScrollView){
            v.isNestedScrollingEnabled = true
        }else if(v is ScrollView){
            v.isNestedScrollingEnabled = true
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // BottomSheetBehavior.from is used only as a check, and its result is discarded. If
            // the parent cast fails or the parent has no bottom-sheet behaviour, the exception
            // shows a toast and the dialog is dismissed.
            val rootView = this.rootView;
            val view = rootView.parent as View
            BottomSheetBehavior.from(view)
        }catch (e:Exception) {
            App.toast(ctx.getString(R.string.name_bug))
            this.dismiss()
        }
    }

    fun findAddButton():ImageView{
        return rootView.findViewById<ImageView>(R.id.btnAdd)
    }

    override fun onResume() {
        super.onResume()
        resumeCallback?.invoke()
        // Clearing the callback makes it one-shot, so later resumes do not run it again.
        resumeCallback = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (clearStateOnSave) {
            outState.remove(stateKey)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This detaches the content view from the frame when the fragment is destroyed.
        contentFrame.removeAllViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
