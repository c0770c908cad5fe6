/*
 * Callable over ExtensionsVarItem values, built with a SpacerPositionAction kept as a private
 * field.
 */
package cn.wellalix.exten.webextensions.editor

import cn.wellalix.exten.webextensions.item.ExtensionsVarItem

class SpacerVarAction(
    private val positionAction: SpacerPositionAction,
) :((ExtensionsVarItem)-> Unit){
    override fun invoke(v: ExtensionsVarItem) {
        throw NullPointerException()
    }
}
