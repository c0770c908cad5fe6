/*
 * Stores the dialog's text as the item's value and redraws that row.
 */
package cn.wellalix.exten.qm3.view

class ValueCallback(val handler: ValueDialogAction) : (String) -> Unit {

        override fun invoke(str: String) {
            handler.item.value = str
            handler.editer.notifyItemChanged(handler.position)
        }
}
