/*
 * Edits a variable with a name a, a type t (0 for text, 1 for text array) and a text value v. A
 * new ExtensionsVarItem is always built and returned through listener, so the passed item is only
 * read. The type picker switches t and shows or hides the value field. On completion the value is
 * read only when t is 0.
 */
package cn.wellalix.exten.webextensions

import android.view.View
import app.ui.AppUtils2
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.exten.webextensions.item.ExtensionsVarItem
import cn.wellalix.utils.NewViewDialog
import cn.wellalix.utils.RadioMini2Dialog
import cn.wellalix.utils.RadioMiniDialog
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.utils.android.UView

class VariableEditor(private val v: ExtensionsVarItem?, private val listener:(fi: ExtensionsVarItem)->Unit): (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) {
        val view = View.inflate(it,R.layout.extensions_var,null)
        // item receives only the type from v; the name and value come from the views at
        // completion.
        val item = ExtensionsVarItem()
        if(v == null){
            // For a new variable only the button label changes, and item.t keeps its default.
            UView.setText(view.findViewById<View>(R.id.btnComplete),it.getString(R.string.add))
        }else{
            UView.setText(view.findViewById<View>(R.id.tdName),v.a)
            item.t = v.t
            // Only 0 counts as text; any other type is shown as a text array with an empty, hidden
            // value.
            if(v.t==0){
                UView.setVisibility(view.findViewById<View>(R.id.frameValue),View.VISIBLE)
                UView.setText(view.findViewById<View>(R.id.tdValue),v.v)
                UView.setText(view.findViewById<View>(R.id.ttType),it.getString(R.string.text))
            }else{
                UView.setVisibility(view.findViewById<View>(R.id.frameValue),View.GONE)
                UView.setText(view.findViewById<View>(R.id.tdValue),"")
                UView.setText(view.findViewById<View>(R.id.ttType),it.getString(R.string.textArray))
            }
        }
        view.findViewById<View>(R.id.ttType).setOnClickListener { btn ->
            val x = UView.getX(btn)
            val y = UView.getY(btn)
            val list = ArrayList<IListItem>()
            for (s in arrayOf(it.getString(R.string.text), it.getString(R.string.textArray))){
                list.add(IListItem(s))
            }
            // The callback gets the chosen position and its label; the position is stored directly
            // as the type, so list order must stay text first, then array.
            val typeListener = RadioMini2Dialog(
                { pos: Int, name: String ->
                    item.t = pos
                    UView.setText(view.findViewById<View>(R.id.ttType),name)
                    when(pos){
                        0->{
                            UView.setVisibility(view.findViewById<View>(R.id.frameValue),View.VISIBLE)
                        }
                        1->{
                            UView.setVisibility(view.findViewById<View>(R.id.frameValue),View.GONE)
                        }
                    }
                },
                list
            )
            App.runOnCurrentActivity(
                RadioMiniDialog(
                    list,
                    typeListener,
                    null,
                    120,
                    x,
                    y
                )
            )
        }

        App.runOnCurrentActivity(
            /*
            点击事件
             */
            NewViewDialog(view,{ dialog,ctx ->
                view.findViewById<View>(R.id.btnComplete).setOnClickListener {
                    AppUtils2.hideKeyboard(ctx,dialog)
                    dialog.dismiss()
                    item.a = UView.getTextView(view,R.id.tdName).text.toString()
                    // For an array variable, item.v is not set from the field.
                    if(item.t == 0){
                        item.v = UView.getTextView(view,R.id.tdValue).text.toString()
                    }
                    listener(item)
                }
                view.findViewById<View>(R.id.btnCancel).setOnClickListener {
                    AppUtils2.hideKeyboard(ctx,dialog)
                    dialog.dismiss()
                }
            })
        )
    }
}

/**
 * 编辑变量：在浏览器界面上打开 VariableEditor；v 为空时为新建，完成时把结果交给 listener。
 */
fun showVariableEditor(v: ExtensionsVarItem?, listener: (fi: ExtensionsVarItem) -> Unit) {
    App.runOnBrowserActivity(VariableEditor(v, listener))
}
