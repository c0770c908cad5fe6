/*
 * Handles switch changes on settings rows by taking the new checked state and the row position,
 * finding the row's name, and matching it against string resources. The matching branch writes the
 * state into AppInfo. Several branches first check whether the value actually changed, then save
 * it with AppUtils2.putBoolean under a fixed key and trigger a follow-up such as Manager.onReload,
 * Manager.onPageChange or a nav offset reset. The remaining branches assign the value without such
 * a check, and some also save it.
 */
package cn.wellalix.page.local.setup

import app.touch.NavOffsetHelper
import app.ui.AppUtils2
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import d.a.page.list.setup.UiSetupPage as VueSetupUi

/**
 * Because the class implements (Boolean, Int) -> Unit, the list can call an instance directly with
 * the new state and the row position.
 */
@Suppress("WeakerAccess")
class VueSetupUiSwitch(private val host: VueSetupUi, private val listView: EdListView): (Boolean, Int) -> Unit {

    override fun invoke(isChecked: Boolean, position: Int) {
        val name = listView.itemList[position].name

        App.apply {
            if (name == getString(R.string.全屏模式)) {
                AppInfo.let {
                    // When the switch reports the state already stored, the save and the reload
                    // are both skipped.
                    if (it.fullModeEnabled != isChecked) {
                        it.fullModeEnabled = isChecked
                        AppUtils2.putBoolean("enableFullMode", isChecked)

                        // The reload runs only after the new value is saved.
                        Manager.onReload()
                    }
                }


            } else if (name == getString(R.string.无图模式)) {
                // This branch only assigns AppInfo and makes no AppUtils2 call.
                AppInfo.noPicMode = isChecked

            } else if (name == getString(R.string.setup_ui_fixedNav)) {
                AppInfo.let {
                    if (it.fixedNavigation != isChecked) {
                        it.fixedNavigation = isChecked
                        AppUtils2.putBoolean("fixedNavigation", isChecked)

                        // Turning the fixed nav on resets the nav offset to 0 and applies it.
                        // Turning it off leaves the offset as it is.
                        if (isChecked) {
                            NavOffsetHelper.offset = 0
                            NavOffsetHelper.applyOffset()
                        }
                    }

                }
            } else if(name == getString(R.string.长按搜索跳新窗口)){
                AppInfo.apply {
                    // There is no change check here, so the value is saved on every call, even
                    // when it is unchanged.
                    longSearchJumpWindow = isChecked
                    AppUtils2.putBoolean("longSearchJumpWindow", isChecked)
                }

            }else if(name == getString(R.string.setup_ui_statebarAutoColor)){
                AppInfo.let {
                    if (it.`statebarAutoColor` != isChecked) {
                        it.`statebarAutoColor` = isChecked
                        AppUtils2.putBoolean("statebarAutoColor", isChecked)

                    }
                }

            }else if(name == getString(R.string.setup_ui_navbarAutoColor)){
                AppInfo.let {
                    if (it.`navbarAutoColor` != isChecked) {
                        it.`navbarAutoColor` = isChecked
                        AppUtils2.putBoolean("navbarAutoColor", isChecked)

                    }
                }

            }else if(name == getString(R.string.setup_ui_navbar_transparent)){
                AppInfo.let {
                    // The page-change notification below is sent only when transparency actually
                    // flips.
                    if (it.`navbarTransparent` != isChecked) {
                        it.`navbarTransparent` = isChecked
                        AppUtils2.putBoolean("navbarTransparent", isChecked)
                        Manager.onPageChange()
                    }
                }
            }else if(name == getString(R.string.自动打开上次未正常关闭页面)){
                AppInfo.let {
                    // This value is written and saved on every call, with no change check.
                    it.autoCloseSearchTips = isChecked
                    AppUtils2.putBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", isChecked)
                }
            }else if(name == getString(R.string.使用方形图标)){
                // This is a direct assignment with no AppUtils2 write in this branch.
                AppInfo.`首页使用方形图标` = isChecked
            }else if(name == getString(R.string.功能界面窗口化)){
                AppInfo.isFunctionWindowEnabled = isChecked
                // After the flag is set, the host's listener is invoked whenever it is not null.
                host.onOpenPageListener?.invoke()

            }
        }
    }

}
