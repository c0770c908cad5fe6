/*
 * Handles the add-variable click by opening a two-field input dialog through App.withActivity.
 * When the dialog's listener runs, it appends a new EdListItem to the given EdListView, built from
 * the entered name and value.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.InputListener
import cn.wellalix.utils.InputAction
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.exten.qm.edit.QmEditorMouView

class AddVarClickListener(val listView: EdListView) : View.OnClickListener{
    /** 模块编辑器的“增加变量”按钮：加到编辑器的变量列表。 */
    constructor(editor: QmEditorMouView) : this(editor.getVarInterfaceList())

    override fun onClick(v: View?) {
        // A click does not change the list itself; items are added only inside the listener passed
        // to InputAction.
        App.withActivity(
            InputAction(
                "添加变量","变量名","",1,
                "变量值(和接口一样操作)", "",
                null, null,
                "添加",
                "取消",
                InputListener(
                    object : (String, String) -> Unit {
                        override fun invoke(td0: String, td1: String) {
                            // An empty name adds nothing, but an empty value is accepted, so a
                            // variable can be added with no value.
                            if(td0.isNotEmpty()){
                                listView.addItem(
                                    EdListItem(
                                        0,
                                        td0,
                                        td1
                                    )
                                )
                            }
                        }
                    }
                )
            )
        )

    }
}
