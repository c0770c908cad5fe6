/*
 * Inserts the option group built by OptionsAction at that action's position.
 */
package cn.wellalix.exten.qm3.view

class OptionsCallback(val action: OptionsAction) : (EonEditerItem) -> Unit {

        override fun invoke(it: EonEditerItem) {
            action.editer.insertChild(action.position, it)
        }
}
