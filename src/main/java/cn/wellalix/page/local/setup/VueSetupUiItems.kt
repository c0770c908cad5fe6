/*
 * Builds the settings list by adding one EdListItem per setting, taking each value from AppInfo,
 * and then refreshes the list on the UI thread. Rows are added in a fixed order. Each row's title
 * comes from a string resource, and VueSetupUiItemClick and VueSetupUiSwitch match against those
 * same titles. Rows whose setting is an index show the entry of the matching names array, boolean
 * settings are shown as "true" or "false", and string settings are shown as stored.
 */
package cn.wellalix.page.local.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * The parameter order differs from VueSetupUiItemClick: touchNavModeNames comes before
 * pageAnimNames and pageTouchModeNames here. Arrays passed by position must follow this order.
 */
class VueSetupUiItems (private val listView: EdListView,
                        private val desktopIconNames:Array<String>,
                        private val nightModeNames:Array<String>,

                        private val touchNavModeNames:Array<String>,
                        private val pageAnimNames:Array<String>,
                        private val pageTouchModeNames:Array<String>,

): () -> Unit {

    /**
     * Because the class implements () -> Unit, an instance can be passed and called wherever a
     * plain no-argument function is expected.
     */
    override fun invoke() {
        App.apply {
            AppInfo.apply {
                // The stored index is used directly as an array index. If the array has three
                // entries, a stored value of 3 throws ArrayIndexOutOfBoundsException.
                val s1 = desktopIconNames[`桌面图标`]

                listView.addItem(EdListItem(6,
                        getString(R.string.桌面图标),s1))

                listView.addItem(EdListItem(6,
                        getString(R.string.夜间模式),
                        nightModeNames[nightMode]))

                // Boolean.toString yields "true" or "false", and that string becomes the row's
                // value.
                listView.addItem(EdListItem(2,
                        getString(R.string.全屏模式),
                        fullModeEnabled.toString()))

                listView.addItem(EdListItem(2,
                        getString(R.string.无图模式),
                        noPicMode.toString()))

                listView.addItem(EdListItem(2,
                        getString(R.string.setup_ui_statebarAutoColor),
                        `statebarAutoColor`.toString()))

                listView.addItem(EdListItem(2,
                        getString(R.string.setup_ui_navbarAutoColor),
                        `navbarAutoColor`.toString()))

                listView.addItem(EdListItem(2,
                        getString(R.string.setup_ui_navbar_transparent),
                        `navbarTransparent`.toString()))

                listView.addItem(EdListItem(2,
                        getString(R.string.功能界面窗口化),
                        isFunctionWindowEnabled.toString()))

                // This row has a title and no value, and it is placed before the settings that
                // follow it.
                listView.addItem(EdListItem(8, getString(R.string.习惯)))
                listView.addItem(EdListItem(2,
                        getString(R.string.自动打开上次未正常关闭页面),
                        autoCloseSearchTips.toString()))
                listView.addItem(EdListItem(2,
                        getString(R.string.setup_ui_fixedNav),
                        fixedNavigation.toString()))

                listView.addItem(EdListItem(2,
                        getString(R.string.长按搜索跳新窗口),
                        longSearchJumpWindow.toString()))

                // These two rows carry no value. Tapping them loads an internal page in
                // VueSetupUiItemClick.
                listView.addItem(EdListItem(5, getString(R.string.自定义导航)))

                listView.addItem(EdListItem(5, getString(R.string.自定义菜单)))

                // The three index-based rows below read AppInfo indices into their own arrays, so
                // each stored index must be in range for its array.
                listView.addItem(EdListItem(6,
                        getString(R.string.隐藏按钮触发),
                        touchNavModeNames[touchNavMode]))

                listView.addItem(EdListItem(6,
                        getString(R.string.翻页动画样式),
                        pageAnimNames[pageAnim]))

                listView.addItem(EdListItem(6,
                        getString(R.string.翻页触发模式),
                        pageTouchModeNames[pageTouchMode]))

                listView.addItem(EdListItem(8, getString(R.string.shouye)))
                // The stored strings are shown unchanged; for example, after an empty home-URL
                // input the row shows "m:home".
                listView.addItem(EdListItem(10,
                        getString(R.string.homePath), homeUrl))

                listView.addItem(EdListItem(10,
                        getString(R.string.homeLogo), homeLogo))
                listView.addItem(EdListItem(10,
                        getString(R.string.homeBackImage), homeBackImage))

                listView.addItem(EdListItem(2,
                        getString(R.string.使用方形图标),
                        `首页使用方形图标`.toString()))


            // homeSwipeFunction may be an empty string, and the row is then shown with an empty
            // value.
            listView.addItem(EdListItem(10,
                    getString(R.string.主页上滑功能),homeSwipeFunction))

                // The refresh is posted through runOnUi only after every addItem call, so the list
                // redraws once with all rows in place.
                runOnUi {
                    listView.refresh()

                }
            }

        }
    }

}
