/*
 * Reacts to a switch row changing by matching the label of the row at the given position and
 * updating the matching AppInfo flag. Three of the flags are written and saved under their own key
 * only when the new state differs, so a repeated event with the same state changes nothing. Labels
 * that match none of the branches are ignored.
 */
package cn.wellalix.page.local.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2.putBoolean as saveBoolean

class ToggleListener(
    private val listView: EdListView
) : (Boolean, Int) -> Unit {
    /**
     * Receives the new state and the row position. The row is looked up in listView.list, so the
     * position must be in range.
     */
    override fun invoke(isChecked: Boolean, position: Int) {
        when (listView.list[position].name) {
            App.getString(R.string.dwRefersh) -> {
                AppInfo.let {
                    if (it.enableDownRefresh != isChecked) {
                        it.enableDownRefresh = isChecked
                        saveBoolean("enableDownRefresh", isChecked)
                    }
                }
            }
            // No-pic mode goes through AppInfo.noPicMode's setter (which saves it) rather than a
            // field write plus saveBoolean.
            App.getString(R.string.setup_nopic) -> AppInfo.noPicMode = isChecked
            App.getString(R.string.setup_web2systemMenu) -> {
                AppInfo.let {
                    if (it.enableSystemLongMenu != isChecked) {
                        it.enableSystemLongMenu = isChecked
                        saveBoolean("enableSystemLongMenu", isChecked)
                    }
                }
            }
            App.getString(R.string.setup_web2thridapp) -> {
                AppInfo.let {
                    if (it.enableThirdUrl != isChecked) {
                        it.enableThirdUrl = isChecked
                        saveBoolean("enableThirdUrl", isChecked)
                    }
                }
            }
        }
    }
}
