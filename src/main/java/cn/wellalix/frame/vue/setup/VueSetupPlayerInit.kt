/*
 * Fills the player settings list with three rows: the videoLongSpeed value as text under type 0,
 * and the auto-rotate and floating-ball flags as "true"/"false" strings under type 2.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class VueSetupPlayerInit(val listView: EdListView): () -> Unit {
    override fun invoke() {
        listView.addItem(EdListItem(0, App.string(R.string.set2player2speed), AppInfo.videoLongSpeed.toString()))
        listView.addItem(EdListItem(2, App.string(R.string.set2player2screen), AppInfo.videoAutoRotate.toString()))
        listView.addItem(EdListItem(2, App.string(R.string.set2player2autofloat), AppInfo.floatingBallEnabled.toString()))
    }
}
