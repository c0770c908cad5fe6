/*
 * Fills the setup list with one row per setting, taking each row's current value from AppInfo, and
 * then redraws the list once. Rows are added in a fixed order, and the click handler depends on
 * that order: the default download path row must sit right after the downloader row. Picker and
 * input rows carry their current value as text. Switch rows carry "true" or "false" and are later
 * matched by name in VueSetup2Switch, while VueSetup2Click matches the other rows by name.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * The stored webviewCore and downloaderType ints are used directly as array indexes, so the arrays
 * must cover every value that can be stored.
 */
class VueSetup2Items(val listView: EdListView,val webCore: Array<String>,val downloaderNames: Array<String>): Function0<Unit> {
    override fun invoke() {
        App.run {
            listView.add(
                    EdListItem(
                            6,
                            getStringRes(R.string.setup_webcore),
                            webCore[AppInfo.webviewCore]
                    )
            )
            //下载器，
            listView.add(
                    EdListItem(
                            6,
                            getStringRes(R.string.setup_downloader),
                            downloaderNames[AppInfo.downloaderType]
                    )
            )
            // The path row appears only for downloader 0, the same rule VueSetup2Click uses when
            // it inserts or removes this row later.
            if (AppInfo.downloaderType==0){
                listView.add(
                        EdListItem(
                                6,
                                getStringRes(R.string.defaultDownloadPath),
                                "Download/mbrowser"
                        )
                )
            }
            listView.add(
                    EdListItem(
                            6,
                            getStringRes(R.string.setup_wordsize),
                            "" + AppInfo.webTextSize + "%"
                    )
            )
            // The cache size is shown as plain digits with no suffix, the same form the click
            // handler writes after an edit.
            listView.add(
                    EdListItem(
                            6,
                            getStringRes(R.string.setup_cachePageSize),
                            StringBuilder().append("").append(AppInfo.cachePageSize).toString()
                    )
            )

            listView.add(
                    EdListItem(
                            5,
                            getStringRes(R.string.UA管理)
                    )
            )
            listView.add(
                    EdListItem(
                            5,
                            getStringRes(R.string.网站设定管理)
                    )
            )
            listView.add(
                    EdListItem(
                            6,
                            getStringRes(R.string.位置权限管理)
                    )
            )
            listView.add(
                    EdListItem(
                            5,
                            getStringRes(R.string.setup_x5debug)
                    )
            )
            listView.add(
                    EdListItem(
                            5,
                            getStringRes(R.string.设为默认浏览器)
                    )
            )
            listView.add(
                    EdListItem(
                            8,
                            getStringRes(R.string.setup_tips_ui)
                    )
            )
            // The switch state is passed as the text of the boolean, so each of these rows starts
            // as "true" or "false".
            listView.add(
                    EdListItem(
                            2,
                            getStringRes(R.string.dwRefersh),
                            AppInfo.enableDownRefresh.toString()
                    )
            )
            listView.add(
                    EdListItem(
                            2,
                            getStringRes(R.string.setup_nopic),
                            AppInfo.noPicMode.toString()
                    )
            )
            listView.add(
                    EdListItem(
                            2,
                            getStringRes(R.string.setup_web2systemMenu),
                            AppInfo.enableSystemLongMenu.toString()
                    )
            )
            listView.add(EdListItem(
                    2,
                    getStringRes(R.string.setup_web2thridapp),
                    AppInfo.enableThirdUrl.toString()
            ))
            // All rows are added first, and then a single refresh runs on the browser activity.
            runOnBrowserActivity {
                listView.refresh()
            }
        }
    }
}
