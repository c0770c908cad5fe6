/*
 * Handles a permission result: when it is granted, Manager loads a fixed internal page; when it is
 * denied, a dialog shows the no-read/write-permission text.
 */
package cn.wellalix.frame.view

import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R

object ManagerWriteCallback : Function1<Boolean, Unit> {
    override fun invoke(granted: Boolean) {
        if (granted) {
            Manager.loadUrl("m:qmin")
        } else {
            DiaUtils.text(App.getString(R.string.tips_noFileRead2WritePw))
        }
    }
}
