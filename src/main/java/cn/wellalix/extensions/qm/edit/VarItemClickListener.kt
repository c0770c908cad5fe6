/*
 * Tapping a variable row opens an input dialog titled with the row's name and prefilled with its
 * value. The entered text is written back as the value and only that row is redrawn.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View
import cn.wellalix.config.App
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.wellalix.utils.DiaUtils
import cn.wellalix.exten.qm.edit.QmEditorMouView

class VarItemClickListener(val editor: QmEditorMouView): BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, pos: Int) {
        App.showDialog {
            DiaUtils.input(it,editor.getVarInterfaceList().get(pos).name,editor.getVarInterfaceList().get(pos).value){
                // Unlike the long-press edit, empty input is accepted here and stored as the
                // value.
                editor.getVarInterfaceList().get(pos).value = it
                editor.getVarInterfaceList().refreshItem(pos)
            }
        }
    }
}
