/*
 * Shows a dialog with a text field and a row of tag buttons; tapping a tag inserts its text into
 * the field through UView.insert. show inflates the layout, opens the dialog and fills the field,
 * and inin should set the listener first, because onClick calls it through !!. Complete closes the
 * dialog and passes the text to intputEnd, cancel closes it and calls the listener's dismiss, and
 * addparent calls toParent while leaving the dialog open.
 */
package cn.wellalix.widget.elweb

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText

import cn.wellalix.R
import cn.wellalix.utils.DiaUtils
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.YListView

class DiaInputE2Code(private val ctx: Context) : View.OnClickListener {
    /**
     * 结束监听
     */
    private var mListener: OnInputListener ? = null
    private lateinit var mRoot: View
    private var mDialog: Dialog? = null// 窗口
    @JvmField
    var mD: EditText?=null// 输入组件

    fun getmDialog(): Dialog? {
        return mDialog
    }

    /**
     * 初始化
     * @param listener onInputListener
     */
    fun inin(listener: OnInputListener?): DiaInputE2Code {
        mListener = listener
        return this
    }

    /**
     * Each call inflates a fresh root and replaces mD, so earlier references to the field go
     * stale.
     */
    fun ininView() {
        mRoot = View.inflate(ctx, R.layout.elweb_elementnew_dialog, null)
        mRoot.findViewById<View>(R.id.addparent).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.complete).setOnClickListener(this)
        mRoot.findViewById<View>(cn.nr19.mbrowser.R.id.cancel).setOnClickListener(this)
        mD =UView.getEditText(mRoot, R.id.input)
    }

    var tobj: Any? = null
    /**
     * Does nothing until show has created the field.
     */
    fun  setText(t: String?) {
        if (mD == null) return
        mD!!.setText(t)
    }

    private fun setBts() {
        val ss = arrayOf(
            ".",
            "(",
            ")",
            "css",
            "t",
            "z",
            "byt",
            "json",
            "z2",
            "c",
            "i",
            "#URL#",
            "\\",
            "[",
            "]"
        )
        // Needs mRoot from ininView; before that, the lateinit access throws
        // UninitializedPropertyAccessException.
        val yListView =mRoot.findViewById<YListView>(R.id.ylist)
        yListView.initAdapter(R.layout.item_tag)
        val list = ArrayList<IListItem>()
        for (i in ss.indices) {
            list.add(IListItem(ss[i]))
        }
        yListView.setList(list)
        // op is the clicked position, used to look up the tag whose name is inserted.
        yListView.nAdapter?.setOnItemClickListener { helper, item, op ->
            yListView.getItem(op)!!.name?.let { inputT(it) }
        }
    }

    private fun inputT(t: String) {
        if (mD == null) return
        UView.insert(mD, t)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.complete -> {
                // The dialog closes before the text is read; if mD is null, the listener is never
                // told.
                mDialog!!.dismiss()
                if (mD == null) return
                mListener!!.intputEnd(
                    mD!!.text.toString().toString()
                )
            }
            // Closes the dialog and tells the listener the input was cancelled.
            cn.nr19.mbrowser.R.id.cancel -> {
                mDialog!!.dismiss()
                mListener!!.dismiss()
            }
            R.id.addparent -> {
                mListener!!.toParent()
            }
            else -> {
            }
        }
    }

    /**
     * 显示
     */
    fun show(dd: String?) {
        ininView()
        // mDialog is set only in this callback, and onClick's dismiss calls depend on it.
        DiaUtils.newView(mRoot) { dialog, _ ->
            mDialog = dialog
        }
        setBts()
        mD!!.setText(dd)
    }

    /**
     * 回调
     */
    interface OnInputListener {
        /**
         * 回调
         * @param t 输入内容
         */
        fun intputEnd(t: String)

        /**
         * 取消
         */
        fun dismiss()

        /**
         * 添加父级元素
         */
        fun toParent()
    }

}
