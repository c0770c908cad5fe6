/*
 * Builds a dialog that edits one text value: `show` inflates the layout, fills the field with
 * `src`, and lists fixed tokens that are inserted at the cursor when tapped. The buttons route
 * through `onClick`. Complete dismisses the dialog and passes the text to `listener`, cancel only
 * dismisses, and `addparent` calls `listener.onBack`. Call `show` before `onClick` can run,
 * because `onClick` dereferences `dialog` with `!!`.
 */
package cn.wellalix.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.YListView

class DiaInputE2Code(val ctx: Context):View.OnClickListener {


    lateinit var mRoot: View
    var listener: OnInputListener? = null
    var dialog: Dialog? = null
    var input: EditText? = null
    var tag: Any? = null

    fun show(src:String?){
        mRoot = View.inflate(ctx,R.layout.elweb_elementnew_dialog,null)

        mRoot.findViewById<View>(R.id.addparent).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.complete).setOnClickListener(this)
        mRoot.findViewById<View>(R.id.cancel).setOnClickListener(this)

        input = mRoot.findViewById<EditText>(R.id.input)

        // `dialog` is only assigned in this callback, and the complete and cancel branches of
        // `onClick` depend on it.
        DiaUtils.newView(mRoot){ dialog, _ ->
            this.dialog = dialog
        }

        val ls = arrayOf(".","(",")","css","t","z","byt","json","z2","c","i","#URL#","\\","[","]")


        val tlist: YListView = mRoot.findViewById(R.id.ylist)


        tlist.initAdapter(R.layout.item_tag)
        val data = ArrayList<IListItem>()
        // The range 0..14 covers all 15 entries of `ls`, so each list position equals the `ls`
        // index that the click handler inserts.
        for(i in 0..14){
            data.add(IListItem(ls[i]))
        }

        tlist.setList(data)

        // 点击标签时把标签文本插入到输入框光标处
        tlist.nAdapter?.setOnItemClickListener { _, _, position ->
            val edit = input ?: return@setOnItemClickListener
            edit.text.insert(edit.selectionStart, ls[position])
        }


        input!!.setText(src)
    }

    fun setInputText(txt:String?){
        // Before `show` runs, `input` is null and this call does nothing.
        input?.setText(txt)
    }

    interface OnInputListener{
        fun onInput(value:String)
        fun onBack()
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.addparent->{
                // `onBack` is called without dismissing the dialog, so closing it is left to the
                // listener.
                listener!!.onBack()
            }
            R.id.complete->{
                dialog!!.dismiss()
                val edit = input ?: return
                listener!!.onInput(edit.text.toString())
            }
            R.id.cancel->{
                dialog!!.dismiss()
            }

        }
    }
}
