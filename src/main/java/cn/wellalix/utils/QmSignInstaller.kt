/*
 * Reports the end of an install on the browser activity. A non-empty id prompts the user to open
 * the item, and an empty one shows a failure toast.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import org.apache.commons.lang3.StringUtils

object QmSignInstaller : (String) -> Unit {
    override fun invoke(p1: String) {
        App.runOnBrowserActivity { ctx: BrowserActivity ->
            if (!StringUtils.isEmpty(p1)) {
                DiaUtils.text(
                    null,
                    ("安装完毕，是否打开"), (App.getStringRes(R.string.confirm)),
                    {
                        // Index 0 is the confirm button, which opens the installed item through
                        // its qm: address.
                        if (it == 0) {
                            Manager.loadUrl("qm:$p1")
                        }
                    },
                    App.getStringRes(R.string.cancel)
                )
            } else {
                App.toast("安装失败")
            }
        }

    }
}
