/*
 * Handles the choice made when a script being installed already exists. Index 0 saves it, 1 asks
 * for a new name and runs the install again with that name, and any other index reports a cancel.
 * The listener gets a success flag plus the save path or a message.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.config.item.ScriptItem
import cn.nr19.mbrowser.R

class ScriptExistsChoiceListener(
        private val item: ScriptItem,
        private val listener : (Boolean, String) -> Unit,
        private val savePath: String
        ): (Int) -> Unit  {
    override fun invoke(it: Int) {
        when (it) {
            0 -> {
                ScriptUtils.saveScript(item) {
                    if ( it ) {
                        listener(true, savePath)
                    }else{
                        listener(false, App.getString(R.string.安装失败_未知错误))
                    }
                }
            }
            1 -> {
                DiaUtils.showTextDialog(
                    App.getString(R.string.重命名),
                    hit = "name",
                    value = item.name
                ) { td0, td1 ->
                    item.name = td0
                    ExtendUtils.installScript(item,listener)
                }
            }

            else -> {
                listener(false,"取消")
            }

        }
    }
}
