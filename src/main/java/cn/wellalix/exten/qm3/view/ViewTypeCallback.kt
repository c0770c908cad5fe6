/*
 * Adds children for the chosen view to the item, then expands the item when it is collapsed so
 * they become visible.
 */
package cn.wellalix.exten.qm3.view

class ViewTypeCallback(val action: ViewTypeAction) : (String) -> Unit {

        override fun invoke(viewName: String) {
            action.editer.addChildByTag(action.item, action.position, viewName)
            if (!action.item.isOpen) {
                action.editer.toggleItem(action.position)
            }
        }
}
