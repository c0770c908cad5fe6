/*
 * Shows the outcome of a script install. On success p2 is the file, which the user is offered to
 * edit; on failure p2 is shown as the message.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.nr19.mbrowser.R

object ScriptInstallResult : (Boolean, String) -> Unit {
    override fun invoke(p1: Boolean, p2: String) {
        if (p1) {
            DiaUtils.text(
                null,
                (App.getStringRes(R.string.安装成功)),
                (App.getStringRes(R.string.confirm)),
                {
                    // Index 1 is the edit button.
                    if (it == 1)
                        Manager.loadUrl("m:script?file=$p2")
                },
                App.getStringRes(R.string.edit)
            )
        } else {
            DiaUtils.showMessage(p2)
        }
    }
}
