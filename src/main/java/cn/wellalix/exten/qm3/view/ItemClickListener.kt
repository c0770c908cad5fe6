/*
 * Routes adapter row taps to the EonEditer passed as host, first recording the tapped row's Y so
 * later dialogs can open near it.
 */
package cn.wellalix.exten.qm3.view

import android.view.View
import android.widget.EditText
import cn.nr19.mbrowser.R
import app.ui.AppUtils2.toggleKeyboard
import cn.nr19.utils.android.UView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

// kind 0 focuses the item's value field when it is editable, kind 1 opens the item directly
class ItemClickListener(private val kind: Int, private val host: Any) : BaseQuickAdapter.OnItemClickListener{

    override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>, view: View, position: Int) {
        if(kind == 0){
            val editer = host as EonEditer
            // Follow-up flows such as ClickItemHandler pass downY to showViewTypeDialog as the
            // dialog's position.
            editer.downY = UView.getY(view).toFloat()
            val ttValue = view.findViewById<EditText>(R.id.ttValue)
            // An editable row gets focus, the caret at the end of its text and the keyboard, while
            // a row whose value field is not focusable is handled by the editor as a plain click.
            if(ttValue.isFocusable) {
                ttValue.requestFocus()
                ttValue.setSelection(ttValue.text.length)
                toggleKeyboard(view.context, ttValue, false)
            } else {
                host.onClickItem(position)
            }
        }else if(kind == 1){
            val editer = host as EonEditer
            editer.downY = UView.getY(view).toFloat()
            host.onClickItem(position)
        }else{
            throw NullPointerException()
        }
    }

}
