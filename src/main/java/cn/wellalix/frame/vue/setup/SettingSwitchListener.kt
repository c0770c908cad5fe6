/*
 * Reacts to switch toggles on the settings list. It is invoked with the new checked state and the
 * row position, and it matches the row's label against localized strings. Most branches update an
 * AppInfo flag and persist it under a preference key. Several branches write only when the value
 * actually changes. Some then run an activity action so the change takes effect at once.
 */
package cn.wellalix.frame.vue.setup

import d.a.page.list.setup.UiSetupPage
import app.touch.NavOffsetHelper
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.HomeReloader as SquareIconAction
import cn.wellalix.utils.PageChangeAction
import cn.wellalix.utils.ReloadAction
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2

/**
 * The label comparisons must match the titles of the switch rows created in SetupItemsBuilder.
 */
internal class SettingSwitchListener(
    private val host: UiSetupPage,
    private val listView: EdListView
) : (Boolean, Int) -> Unit {

    override fun invoke(checked: Boolean, position: Int) {
        val name = listView.itemList[position].name
        when {
            name == App.getStringRes(R.string.全屏模式) -> {

                // ReloadAction runs only on a real change, so repeating the same state does not
                // reload the page.
                if (AppInfo.fullModeEnabled != checked) {
                    AppInfo.fullModeEnabled = checked
                    AppUtils2.putBoolean("enableFullMode", checked)
                    App.runOnBrowserActivity(
                        ReloadAction
                    )
                }
            }
            name == App.getStringRes(R.string.无图模式) -> {
                // No-picture mode is set in AppInfo only and is not persisted in the shown code.
                AppInfo.noPicMode = checked
            }
            name == App.getStringRes(R.string.set2ui2nav2z) -> {
                if (AppInfo.fixedNavigation != checked) {
                    AppInfo.fixedNavigation = checked
                    AppUtils2.putBoolean("fixedNavigation", checked)
                    // Turning fixed navigation on resets NavOffsetHelper's offset to 0 and applies
                    // it, so the bar returns to its resting position. Turning it off leaves the
                    // offset as it is.
                    if (checked) {
                        NavOffsetHelper.offset = 0
                        NavOffsetHelper.applyOffset()
                    }
                }


            }
            name == App.getStringRes(R.string.长按搜索跳新窗口) -> {

                AppInfo.longSearchJumpWindow = checked
                AppUtils2.putBoolean("longSearchJumpWindow", checked)
            }
            name == App.getStringRes(R.string.stateBarColorAuto) -> {
                if (AppInfo.statebarAutoColor != checked) {
                    AppInfo.statebarAutoColor = checked
                    AppUtils2.putBoolean("statebarAutoColor", checked)
                }
            }
            name == App.getStringRes(R.string.navBarColorAuto) -> {
                if (AppInfo.navbarAutoColor != checked) {
                    AppInfo.navbarAutoColor = checked
                    AppUtils2.putBoolean("navbarAutoColor", checked)
                }
            }
            name == App.getStringRes(R.string.set2ui2nav2transparent) -> {
                if (AppInfo.navbarTransparent != checked) {
                    AppInfo.navbarTransparent = checked
                    AppUtils2.putBoolean("navbarTransparent", checked)
                    App.runOnBrowserActivity(PageChangeAction)
                }
            }
            name == App.getStringRes(R.string.自动打开上次未正常关闭页面) -> {

                // The switch writes AppInfo.autoCloseSearchTips. It persists the value under its
                // own key, which is not the key used for AppInfo.
                AppInfo.autoCloseSearchTips = checked
                AppUtils2.putBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", checked)
            }
            name == App.getStringRes(R.string.使用方形图标) -> {
                // This switch only persists the flag and then runs SquareIconAction on the browser
                // activity. SetupItemsBuilder reads the same "首页使用方形图标" key back to show the
                // switch state.
                AppUtils2.putBoolean("首页使用方形图标", checked)
                App.runOnBrowserActivity(SquareIconAction)
            }
            name == App.getStringRes(R.string.功能界面窗口化) -> {
                // The flag is persisted and the host's page listener is notified. The list row
                // itself shows AppInfo.isFunctionWindowEnabled.
                AppUtils2.putBoolean("功能界面窗口化", checked)
                host.onOpenPageListener?.invoke()
            }
        }
    }
}
