/*
 * Writes an edited variable back through the owner's holder, replacing the row at the owner's
 * position.
 */
package cn.wellalix.extensions.webextensions.editor

import cn.wellalix.extensions.webextensions.item.ExtensionsVarItem

class VarItemLambda(val owner: VarPositionLambda) : (ExtensionsVarItem) -> Unit {
    override fun invoke(v: ExtensionsVarItem) {
        owner.holder.update(owner.position, v)
    }

}
