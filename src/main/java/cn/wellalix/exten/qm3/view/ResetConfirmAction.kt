/*
 * Asks for confirmation before resetting an item's view children, and ResetConfirmListener handles
 * the answer.
 */
package cn.wellalix.exten.qm3.view

import cn.wellalix.config.App
import cn.wellalix.utils.TextOptions
import cn.nr19.mbrowser.R

class ResetConfirmAction(val editer: EonEditer, val item: EonEditerItem, val position: Int) : (Int) -> Unit {

        override fun invoke(it: Int) {
            val listener = ResetConfirmListener(this)
            // The listener receives the index of the chosen button.
            App.runOnCurrentActivity(TextOptions(null, "重置界面控件将删除已配置数据，是否继续", App.getStringRes(R.string.confirm), listener, App.getStringRes(R.string.cancel)))
        }
}
