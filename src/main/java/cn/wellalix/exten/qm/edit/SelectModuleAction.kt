/*
 * Given a list position, stores the editor's current item in mouItem, then sets the editor type
 * from that module's id and name.
 */
package cn.wellalix.exten.qm.edit

import cn.nr19.u.view.list.i.IListItem
import kotlin.jvm.internal.Ref

class SelectModuleAction(
    private val view: QmEditorMouView,
    private val moduLists: Ref.ObjectRef<MutableList<IListItem>>
):kotlin.Function1<Int, Unit>{
    override fun invoke(position: Int) {
        view.mouItem = view.getItem()
        // A null name is passed on as an empty string.
        view.setType(moduLists.element[position].id,moduLists.element[position].name?:"")

    }

}
