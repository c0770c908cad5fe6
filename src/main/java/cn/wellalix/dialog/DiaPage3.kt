/*
 * Bottom-sheet dialog fragment that inflates a layout chosen with type(), shows a title and one
 * caller-supplied view in its frame, and can be closed by sliding down. onCreateView inflates the
 * layout and caches the title and frame. onActivityCreated makes the dialog's containers
 * transparent, and onStart obtains the sheet behavior that banDiss changes later. setView and
 * setName use lateinit fields, so they need onCreateView to have run first, and
 * onCreateCompleteEvent, fired on the first resume, is a point where both are ready. While
 * clearFragmentsTag is true, saved child-fragment state is dropped on both save and restore.
 */
package cn.wellalix.dialog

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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.R
import cn.wellalix.config.App
import cn.nr19.u.view.list.i.IListView
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 页面类型的弹窗，可以滑动关闭
 */
open class DiaPage3 : BottomSheetDialogFragment(){
    /**
     * 创建完成事件
     */
    @set:JvmName("putOnCreateCompleteEvent")
    var onCreateCompleteEvent:(()->Unit)? = null
    /**
     * The property's own JVM setter is renamed to putOnCreateCompleteEvent so that it does not
     * clash with this method.
     */
    fun setOnCreateCompleteEvent(event:()->Unit){
        onCreateCompleteEvent = event
    }
    var mDismissed = false
    var mShownByMe = false
    lateinit var ctx: AppCompatActivity;
    lateinit var mView: View
    lateinit var mName: TextView
    // frameLayout
    lateinit var mFrame:FrameLayout

    // 外观
    protected open var diaStyle = R.layout.diapage_a

    /**
     * diaStyle is read once in onCreateView, so this must be called before the view is created; it
     * returns this so calls can be chained.
     */
    fun type(style: Int):DiaPage3{
        diaStyle = style
        return  this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        ctx = context as AppCompatActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        try {
            var nv= view
            // Walks from the root view up through each ancestor, making each one transparent and
            // installing a listener that passes insets through unchanged; at the top, the parent
            // may not be a View, so the cast throws and the catch ends the walk.
            while (nv!=null){

                nv.setOnApplyWindowInsetsListener { v, insets ->

                    // Return insets without consuming them
                    insets
                };
                nv.setBackgroundResource(android.R.color.transparent)
                nv = nv.parent as View?
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Removing this key before super.onCreate keeps the fragment manager from restoring saved
        // child fragments.
        if (savedInstanceState != null && clearFragmentsTag) {
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (clearFragmentsTag) {
            outState.remove(BUNDLE_FRAGMENTS_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(diaStyle,null)
        mName = mView.findViewById(cn.nr19.mbrowser.R.id.ttName)
        mFrame = mView.findViewById(R.id.frame)
        return  mView
    }

    override fun onResume() {
        super.onResume()
        // Clearing the event after it runs means it fires only on the first resume, not on later
        // returns to the foreground.
        onCreateCompleteEvent?.invoke()
        onCreateCompleteEvent = null
    }

    val addButton:ImageView get(){
        // Looked up on each access; this throws if the layout has no buttonAdd or if that view is
        // not an ImageView.
        return  mView.findViewById<View>(cn.nr19.mbrowser.R.id.buttonAdd) as ImageView
    }

    private var mBehavior: BottomSheetBehavior<*>? = null
    override fun onStart() {
        super.onStart()

        try {
            // If the parent has no BottomSheetBehavior, from() throws, and the catch shows an
            // error message and closes the dialog.
            val mParent = mView.parent as View
            mBehavior = BottomSheetBehavior.from(mParent)
        }catch (e:Exception){
            App.echo(ctx.getString(R.string.name_bug))
            dismiss()
        }
    }

    fun banDiss(){
        // Has no effect until onStart has set mBehavior.
        mBehavior?.isHideable = false
    }

    // 设置弹窗控件
    fun setView(v: View){
        mFrame.removeAllViews()
        // -1, -1 is MATCH_PARENT for both width and height; scrolling is then enabled so the inner
        // list can scroll together with the sheet.
        mFrame.addView(v,-1,-1)
        setScrollingEnabled(v,true)
    }

    // 设置弹窗名称
    fun setName(n: String){
        mName.text = n
    }
    /**
     * The JVM setter is renamed to avoid a clash with setName(String).
     */
    @set:JvmName("putName")
    var name: String
        get() = mName.text.toString()
        set(n) = setName(n)

    override fun onDestroy() {
        super.onDestroy()
        // Removes the caller's view from this frame's hierarchy.
        mFrame.removeAllViews()
    }

    private val BUNDLE_FRAGMENTS_KEY = "android:support:fragments"

    var clearFragmentsTag = true

    // 退出父弹窗
    fun setExitParentDialogEventListener(listener:() -> Unit): BottomSheetDialogFragment{
        nExitPatentDialogEventListener = listener
        return this
    }
    var nExitPatentDialogEventListener:(() -> Unit)? = null

    private var nState = 0

    var  nDismissListener:(()->Unit)? = null
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        nDismissListener?.invoke()
    }

    /**
     * Only the listed types are affected, and any other view is left unchanged; the two list types
     * use their own setScrollEnabled, while the platform scrolling views toggle nested scrolling.
     */
    fun setScrollingEnabled(view: View?, b:Boolean) {
        if (view == null) {
            return
        }
        when (view) {
            is IListView -> {
                view.setScrollEnabled(b)
            }
            is EdListView -> {
                view.setScrollEnabled(b)
            }
            is RecyclerView -> {
                view.isNestedScrollingEnabled = b
            }
            is NestedScrollView -> {
                view.isNestedScrollingEnabled = b
            }
            is ScrollView -> {
                view.isNestedScrollingEnabled = b
            }
        }
    }

    /**
     * 显示弹窗，允许状态丢失
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        mDismissed = false
        mShownByMe = true
        // commitAllowingStateLoss lets the add proceed even after the manager has saved its state,
        // but the add may then be lost on restore.
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
