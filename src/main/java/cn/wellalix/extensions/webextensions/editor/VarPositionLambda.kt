/*
 * Runs the variable row's long-press menu choice. Option 0 opens the holder's editor, and
 * VarItemLambda writes the result back at this position. Option 1 asks for confirmation first.
 */
package cn.wellalix.extensions.webextensions.editor

import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import plugin.app.feature.data.adapter.VarAdapterHolder

class VarPositionLambda(val holder: VarAdapterHolder, val position: Int) : (Int) -> Unit {
    override fun invoke(selection: Int) {
        when (selection) {
            0 -> {
                holder.showUpdate(position, VarItemLambda(this))
            }
            1 -> {
                DiaUtils.text(App.getString(R.string.tips_delete)) {
                    // Deletes only when the confirmation dialog reports 0; any other answer keeps
                    // the row.
                    if (it == 0) {
                        holder.delete(position)
                    }
                }
            }
        }
    }

}
