/*
 * Puts the blank item it receives into the editor at the action's position.
 */
package cn.wellalix.exten.qm3.view

class ChildInsertCallback(val action: ChildTypeAction) : (EonEditerItem) -> Unit {

        override fun invoke(it: EonEditerItem) {
            action.editer.insertChild(action.position, it)
        }
}
