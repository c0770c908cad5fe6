/*
 * Continues an item install once a yes/no check answers. True installs with the stored mode; false
 * only shows a not-enabled toast and never calls the listener.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.config.type.InstallMode
import cn.wellalix.exten.qm.item.QItem
import cn.nr19.mbrowser.R

class QmItemInstaller(
    private val item: QItem,
    private val mode: InstallMode,
    private val listener: (txt: String) -> Unit
) :
    (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        if (p1) {
            ExtendUtils.installQmItem(item, mode, listener)
        } else {
            App.toast(App.getStringRes(R.string.qmNotEnable))
        }
    }
}
