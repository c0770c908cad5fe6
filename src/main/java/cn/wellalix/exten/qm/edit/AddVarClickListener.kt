/*
 * Opens a two-field dialog on click and appends the entered name and value to the editor's
 * variable list as a new item with id 0.
 */
package cn.wellalix.exten.qm.edit

import android.view.View
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class AddVarClickListener(private val view:QmEditorMouView): View.OnClickListener{
    override fun onClick(v: View?) {
        DiaUtils.input(
            "添加变量", "变量名", "", 1,
            "变量值(和接口一样操作)", "", null, null,
            "添加", "取消"
        ) { td0, td1 ->
            if (td0.length>0)
                // Nothing is added when the name is empty, but an empty value is accepted.
                view.getVarInterfaceList().add(
                    EdListItem(0,td0, td1)
                )
        }
    }
}
