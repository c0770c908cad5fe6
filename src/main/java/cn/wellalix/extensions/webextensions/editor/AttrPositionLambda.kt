/*
 * Runs the attribute row's long-press menu choice: option 0 opens the holder's update editor for
 * the stored row position.
 */
package cn.wellalix.extensions.webextensions.editor

import plugin.app.feature.data.adapter.AttrAdapterHolder

class AttrPositionLambda(val holder: AttrAdapterHolder, val position: Int) : (Int) -> Unit {
    override fun invoke(selection: Int) {
        when (selection) {
            0 -> {
                holder.showUpdate(position)
            }
        }
    }

}
