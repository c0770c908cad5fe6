/*
 * Acts on a choice picked for a spacer item at a given position. Choice 1 opens a delete
 * confirmation dialog with the localized tipsDelete, confirm and cancel strings, and other values
 * are ignored.
 */
package cn.wellalix.exten.webextensions.editor

import app.explorer.type.ItemSpacerType
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R

class SpacerPositionAction(val owner:ItemSpacerType,
                       private val position:Int): (Int)->Unit {
    override fun invoke(p1: Int) {
        // Any value other than 0 or 1 matches no branch and does nothing.
        when(p1){
            0->{
                throw NullPointerException()
            }

            // 删除
            1->{
                DiaUtils.text(
                    App.getStringRes(R.string.tipsDelete),
                    App.getStringRes(R.string.confirm),
                    App.getStringRes(R.string.cancel)
                ) {
                    if(it == 0) {
                        throw NullPointerException()
                    }
                }
            }
        }
    }
}
