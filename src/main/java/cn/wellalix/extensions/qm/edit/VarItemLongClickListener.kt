/*
 * This mirrors the generic list long-press menu but acts on the editor's variable list and offers
 * only edit and delete ("编辑", "删除"). The indices therefore differ: 1 means delete here, not copy.
 * The callback re-reads the row by the captured pos from getVarInterfaceList each time.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View
import cn.wellalix.utils.DiaUtils
import cn.nr19.utils.android.UView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.wellalix.exten.qm.edit.QmEditorMouView

class VarItemLongClickListener(val editor: QmEditorMouView): BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, pos: Int): Boolean {
        // The menu is anchored at the list's touch-down X and the pressed row's Y.
        val x = editor.getVarInterfaceList().nDownPositionX
        val y = UView.getY(view)
        val cb:(Int)->Unit = {
            // 点击回调，内为下标
            if(it == 0) {
                DiaUtils.input(
                    "编辑",
                    "变量名",
                    editor.getVarInterfaceList().get(pos).sign,
                    1,
                    "变量值(和接口一样操作)",
                    editor.getVarInterfaceList().get(pos).value,
                    null,
                    null,
                    "修改",
                    "取消"
                ) { td0,td1->
                    if(td0.isEmpty()) {
                        return@input
                    }
                    // An empty name cancels the edit. Otherwise sign and name are set to the same
                    // text and only this row is refreshed.
                    editor.getVarInterfaceList().get(pos).sign = td0
                    editor.getVarInterfaceList().get(pos).name = td0
                    editor.getVarInterfaceList().get(pos).value = td1
                    editor.getVarInterfaceList().refreshItem(pos)
                }
            }
            // 删除
            else if(it == 1) {
                // 删除确认弹窗
                DiaUtils.text(
                    "删除确认",
                    listener = { b->
                        if(b == 0) {
                            // Deletion happens only when the confirmation listener reports 0.
                            editor.getVarInterfaceList().remove(pos)
                        }
                    }
                )
            }
        }
        // 显示一个列表
        DiaUtils.redio_mini(
            cb,
            arrayOf("编辑","删除"),
            x,
            y
        )
        // Returning true consumes the long press.
        return true
    }

}
