/*
 * Fills the settings list in display order. The list starts with appearance rows and switches,
 * then a habits section, then a home-page section. Choice rows show their current option by
 * indexing the name arrays with stored integers. Switch rows carry their current boolean as a
 * string. Text rows carry the stored URL or path. Once every row is added, the list is refreshed
 * on the current activity.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2

internal class SetupItemsBuilder(
    private val listView: EdListView,
    private val desktopIconNames: Array<String>,
    private val nightModeNames: Array<String>,
    private val touchNavModeNames: Array<String>,
    private val pageAnimNames: Array<String>,
    private val pageTouchModeNames: Array<String>
) : () -> Unit {

    override fun invoke() {
        // The stored index must be a valid position in the names array. An out-of-range value from
        // preferences or AppInfo would throw here. The same holds for the other indexed rows
        // below.
        listView.add(EdListItem(6, App.getStringRes(R.string.桌面图标), desktopIconNames[AppUtils2.getInt("桌面图标", 0)]))
        listView.add(EdListItem(6, App.getStringRes(R.string.夜间模式), nightModeNames[AppInfo.nightMode]))
        // The switch rows show their state as "true" or "false", and their titles are what
        // SettingSwitchListener matches on.
        listView.add(EdListItem(2, App.getStringRes(R.string.全屏模式), AppInfo.fullModeEnabled.toString()))
        listView.add(EdListItem(2, App.getStringRes(R.string.无图模式), AppInfo.noPicMode.toString()))
        listView.add(EdListItem(2, App.getStringRes(R.string.stateBarColorAuto), AppInfo.statebarAutoColor.toString()))
        listView.add(EdListItem(2, App.getStringRes(R.string.navBarColorAuto), AppInfo.navbarAutoColor.toString()))
        listView.add(EdListItem(2, App.getStringRes(R.string.set2ui2nav2transparent), AppInfo.navbarTransparent.toString()))
        listView.add(EdListItem(2, App.getStringRes(R.string.功能界面窗口化), AppInfo.isFunctionWindowEnabled.toString()))

        // Rows created with type 8 and only a title start the "习惯" group. The same pattern is used
        // for the "shouye" group below.
        listView.add(EdListItem(8, App.getStringRes(R.string.习惯)))
        listView.add(EdListItem(2, App.getStringRes(R.string.自动打开上次未正常关闭页面), AppInfo.autoCloseSearchTips.toString()))
        listView.add(EdListItem(2, App.getStringRes(R.string.set2ui2nav2z), AppInfo.fixedNavigation.toString()))
        listView.add(EdListItem(2, App.getStringRes(R.string.长按搜索跳新窗口), AppInfo.longSearchJumpWindow.toString()))
        // These two title-only rows are the ones ItemClickListener handles by opening internal
        // pages.
        listView.add(EdListItem(5, App.getStringRes(R.string.set2ui2nav2configs)))
        listView.add(EdListItem(5, App.getStringRes(R.string.set2ui2menu2sort)))
        listView.add(EdListItem(6, App.getStringRes(R.string.隐藏按钮触发), touchNavModeNames[AppInfo.touchNavMode]))
        listView.add(EdListItem(6, App.getStringRes(R.string.翻页动画样式), pageAnimNames[AppInfo.pageAnim]))
        listView.add(EdListItem(6, App.getStringRes(R.string.翻页触发模式), pageTouchModeNames[AppInfo.pageTouchMode]))
        listView.add(EdListItem(8, App.getStringRes(R.string.shouye)))
        listView.add(EdListItem(10, App.getStringRes(R.string.homePath), AppInfo.homeUrl))
        listView.add(EdListItem(10, App.getStringRes(R.string.homeLogo), AppInfo.homeLogo))
        listView.add(EdListItem(10, App.getStringRes(R.string.homeBackImage), AppInfo.homeBackImage))
        listView.add(EdListItem(2, App.getStringRes(R.string.使用方形图标), AppUtils2.getBoolean("首页使用方形图标", false).toString()))
        listView.add(EdListItem(10, App.getStringRes(R.string.主页上滑功能), AppInfo.homeSwipeFunction))


        // The refresh is posted to the current activity after all rows are added, so the list
        // redraws once with the full set.
        App.runOnCurrentActivity {
            listView.refresh()
        }
    }
}
