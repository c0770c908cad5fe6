/*
 * Handles a child-type menu choice: 0 creates a variable and 1 adds a blank item, each nested one
 * level below the item and inserted at position.
 */
package cn.wellalix.exten.qm3.view

class ChildTypeAction(val editer: EonEditer, val item: EonEditerItem, val position: Int) :
        (Int) -> Unit {


    override fun invoke(it: Int) {
        when (it) {
            0 -> editer.createVar(item.level + 1, ChildAddCallback(this))
            1 -> editer.addBlankItem(item.level + 1, ChildInsertCallback(this))
        }
    }
}
