/*
 * Tapping a variable row opens a named input dialog on the current activity, prefilled with that
 * row's name and value. Confirming writes the new value back and redraws only that row.
 */
package cn.wellalix.exten.qm.edit

import android.view.View
import app.fileselect.InputDialog
import cn.wellalix.config.App
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VarItemClickListener(private val view:QmEditorMouView) : BaseQuickAdapter.OnItemClickListener{
    override fun onItemClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        v: View,
        position: Int
    ) {
        App.runOnCurrentActivity { activity ->
            InputDialog.showNamed(
                activity,
                view.getVarInterfaceList().getItem(position).name,
                view.getVarInterfaceList().getItem(position).value,
            ){
                // The name is left as it is; only the value changes.
                view.getVarInterfaceList().getItem(position).value = it
                view.getVarInterfaceList().refreshItem(position)
            }
        }
    }
}
