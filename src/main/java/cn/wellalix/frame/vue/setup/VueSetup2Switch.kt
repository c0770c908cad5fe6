/*
 * Saves a switch row's new state, picking the setting by matching the row's shown name against
 * string resources; names that match no branch are ignored. For the three plain flags, AppInfo is
 * updated and the value is saved under a key named after the field, but only when the state really
 * changed. Image-free mode is assigned every time.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2

class VueSetup2Switch(val listView: EdListView): Function2<Boolean, Int, Unit> {
    override fun invoke(isChecked: Boolean, position: Int) {
        // The row is looked up by its position at the time of the toggle, so inserts above it,
        // such as the path row, do not cause the wrong setting to change.
        val name = listView.items[position].name
        when {
            name == App.getStringRes(R.string.dwRefersh) -> {
                // Comparing before writing skips a needless save when the state is set to the same
                // value again.
                if(AppInfo.enableDownRefresh != isChecked) {
                    AppInfo.enableDownRefresh = isChecked
                    AppUtils2.saveBooleanSetting("enableDownRefresh", isChecked)
                }
            }
            name == App.getStringRes(R.string.setup_nopic) -> {
                // The setter of AppInfo.noPicMode saves the value itself.
                AppInfo.noPicMode = isChecked
            }
            name == App.getStringRes(R.string.setup_web2systemMenu) -> {
                if(AppInfo.enableSystemLongMenu != isChecked) {
                    AppInfo.enableSystemLongMenu = isChecked
                    AppUtils2.saveBooleanSetting("enableSystemLongMenu", isChecked)
                }
            }
            name == App.getStringRes(R.string.setup_web2thridapp) -> {
                if(AppInfo.enableThirdUrl != isChecked) {
                    AppInfo.enableThirdUrl = isChecked
                    AppUtils2.saveBooleanSetting("enableThirdUrl", isChecked)
                }
            }
        }
    }

}
