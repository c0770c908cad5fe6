/*
 * Long-pressing a variable row shows a small two-option menu, placed at the press position, for
 * editing or deleting that row. Edit opens the same two-field dialog used for adding, prefilled
 * with the row's sign and value. Delete asks for confirmation first.
 */
package cn.wellalix.exten.qm.edit

import android.view.View
import cn.wellalix.utils.DiaUtils
import cn.nr19.utils.android.UView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VarItemLongClickListener(private val view:QmEditorMouView) : BaseQuickAdapter.OnItemLongClickListener{
    override fun onItemLongClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        v: View,
        position: Int
    ): Boolean {
        // The menu is anchored at the list's last recorded touch-down x and the row view's y.
        val px = view.getVarInterfaceList().nDownPositionX
        val py = UView.getY(v)
        DiaUtils.redio_mini(
            {
                when(it){
                    0->{
                        //修改变量
                        val sign = view.getVarInterfaceList().getItem(position).sign
                        val value = view.getVarInterfaceList().getItem(position).value
                        DiaUtils.input(
                            "编辑", "变量名", sign, 1,
                            "变量值(和接口一样操作)", value, null, null,
                            "修改", "取消"
                        ) { td0, td1 ->
                            if (td0.isNotEmpty()){
                                // Sign and name are both set to the typed name so the two stay
                                // equal; an empty name leaves the item untouched.
                                view.getVarInterfaceList().getItem(position).sign = td0
                                view.getVarInterfaceList().getItem(position).name = td0
                                view.getVarInterfaceList().getItem(position).value = td1
                                view.getVarInterfaceList().refreshItem(position)
                            }
                        }

                    }
                    1->{
                        //删除变量
                        DiaUtils.text("删除确认") { bt ->
                            if (bt == 0){
                                // Only the first button of the confirmation dialog, index 0,
                                // removes the row.
                                view.getVarInterfaceList().remove(position)
                            }
                        }
                    }
                }
            },
            arrayOf("编辑","删除"),
            px,
            py
        )
        // Returns true to mark the long press as handled.
        return true
    }

}
