/*
 * Applies switch changes in the player settings list, picking the setting by the row's localized
 * name. The floating-ball flag is only stored and persisted when it actually changes, and turning
 * it off also calls FloatPlayerUtils.exit. The auto-rotate flag is stored and persisted on every
 * call.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.FloatPlayerUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2

class VueSetupPlayerToggle(val listView: EdListView): (Boolean, Int) -> Unit {

    override fun invoke(isChecked: Boolean, position: Int) {
        val name = listView.listAdapter[position].name
        if(name == App.string(R.string.set2player2autofloat)){
            if(AppInfo.floatingBallEnabled != isChecked){
                AppInfo.floatingBallEnabled = isChecked
                AppUtils2.putBoolean("enShipPingXuanFu",isChecked)
                if(!isChecked){
                    FloatPlayerUtils.exit()
                }
            }
        }else if(name == App.string(R.string.set2player2screen)){
            AppInfo.videoAutoRotate = isChecked
            AppUtils2.putBoolean("video识别横竖屏",isChecked)
        }
    }
}
