/*
 * Writes an edited event back through the owner's holder at the owner's row position.
 */
package cn.wellalix.extensions.webextensions.editor

import plugin.app.feature.data.item.EventItem

class EventItemLambda(val owner: TextPositionLambda) : (EventItem) -> Unit {
    override fun invoke(v: EventItem) {
        owner.holder.update(owner.position, v)
    }
}
