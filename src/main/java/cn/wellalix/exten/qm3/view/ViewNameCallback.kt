/*
 * Adds children for the chosen view to the item, then expands the item if it is collapsed so they
 * show.
 */
package cn.wellalix.exten.qm3.view

class ViewNameCallback(val handler: ClickItemHandler) : (String) -> Unit {

    override fun invoke(viewName: String) {
        handler.editer.addChildByTag(handler.item, handler.position, viewName)
        if (!handler.item.isOpen) {
            handler.editer.toggleItem(handler.position)
        }
    }
}
