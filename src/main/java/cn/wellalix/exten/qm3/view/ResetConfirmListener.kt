/*
 * On answer 0, collapses the item if it is open, then asks for a view type; choosing one clears
 * its children, rebuilds them from the tag and toggles the item.
 */
package cn.wellalix.exten.qm3.view

import cn.wellalix.exten.qm3.EvUtilH

class ResetConfirmListener(val action: ResetConfirmAction) : (Int) -> Unit {

    override fun invoke(result: Int) {
        if (result == 0) {
            if (action.item.isOpen) {
                action.editer.toggleItem(action.position)
            }
            EvUtilH.showViewTypeDialog(action.editer.downX, action.editer.downY) { tag ->
                action.item.child?.clear()
                action.editer.addChildByTag(action.item, action.position, tag)
                // The item is always collapsed at this point, so this toggle opens it, and if no
                // tag is chosen it stays collapsed.
                action.editer.toggleItem(action.position)
            }
        }
    }
}
