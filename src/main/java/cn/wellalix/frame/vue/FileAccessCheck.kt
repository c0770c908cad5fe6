/*
 * Takes a boolean result: on true it loads "m:qmin" through Manager, and on false it shows the
 * tips_noFileRead2WritePw string as a message.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R

object FileAccessCheck:(Boolean)->Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            Manager.loadUrl("m:qmin");
        } else {
            DiaUtils.showMessage(
                App.getStringRes(R.string.tips_noFileRead2WritePw)
            )
        }
    }
}
