/*
 * Fills the settings list with its rows in a fixed order. Each row is labelled by a string
 * resource and, where it has one, a current value read from AppInfo. Choice and number rows show
 * the stored name or number, while the switch rows hold AppInfo booleans as "true" or "false"
 * text. The labels must match the ones ItemClickListener and ToggleListener compare against, and a
 * refresh is requested through App.runWithBrowser once every row is in.
 */
package cn.wellalix.page.local.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class ListPopulator(
    private val listView: EdListView,
    private val webCoreNames: Array<String>,
    private val downloaderNames: Array<String>
) : () -> Unit {
    /**
     * Each call appends every row. webviewCore and downloaderType are used as array indices, so a
     * stored value outside webCoreNames or downloaderNames throws here.
     */
    override fun invoke() {
        AppInfo.let {
            listView.add(
                EdListItem(
                    6,
                    App.getString(R.string.setup_webcore),
                    webCoreNames[AppInfo.webviewCore]
                )
            )
            listView.add(
                EdListItem(
                    6,
                    App.getString(R.string.setup_downloader),
                    downloaderNames[it.downloaderType]
                )
            )

            // The text size shows with a percent sign, so 100 becomes "100%", matching the label
            // ItemClickListener writes after an edit.
            listView.add(
                EdListItem(
                    6, App.getString(R.string.setup_wordsize), "" + it.webTextSize + "%"
                )
            )
            listView.add(
                EdListItem(
                    6, App.getString(R.string.setup_cachePageSize), "" + it.cachePageSize
                )
            )

            listView.add(EdListItem(5, App.getString(R.string.UA管理)))
            listView.add(EdListItem(5, App.getString(R.string.网站设定管理)))
            listView.add(EdListItem(6, App.getString(R.string.位置权限管理)))
            listView.add(EdListItem(5, App.getString(R.string.setup_x5debug)))
            listView.add(EdListItem(5, App.getString(R.string.设为默认浏览器)))

            // A row with no value, labelled setup_tips_ui, comes before the four switch rows,
            // whose values are Boolean.toString results.
            listView.add(EdListItem(8, App.getString(R.string.setup_tips_ui)))
            listView.add(
                EdListItem(
                    2, App.getString(R.string.dwRefersh), AppInfo.enableDownRefresh.toString()
                )
            )
            listView.add(
                EdListItem(2, App.getString(R.string.setup_nopic), AppInfo.noPicMode.toString())
            )
            listView.add(
                EdListItem(
                    2, App.getString(R.string.setup_web2systemMenu), AppInfo.enableSystemLongMenu.toString()
                )
            )
            listView.add(
                EdListItem(
                    2, App.getString(R.string.setup_web2thridapp), AppInfo.enableThirdUrl.toString()
                )
            )
            App.runWithBrowser {
                listView.refresh()
            }
        }
    }
}
