/*
 * Handles taps on the settings list by matching the tapped row's label against localized strings
 * and running that row's editor. Most editors show a RadioMiniAction popup anchored at the touch X
 * and the row's Y. Each popup's callback gets the chosen index, writes it into AppInfo, and for
 * most rows persists it through AppUtils2. Some callbacks then run an action on the current or
 * browser activity. Every editor except the two page-opening rows ends by writing the new display
 * text into the row and refreshing or notifying that position.
 */
package cn.wellalix.frame.vue.setup

import android.Manifest
import android.view.View
import d.a.page.list.setup.UiSetupPage
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.AppIconChanger as DesktopIconAction
import cn.wellalix.config.TouchNavMode as TouchNavModeAction
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.ReloadAction
import cn.wellalix.utils.SelectImageAction
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.AppUtils2
import app.util.text.StringHelper
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * The name arrays must be in the same order as the option indexes stored in AppInfo and
 * preferences, because each callback looks up the row text with the chosen index.
 */
internal class ItemClickListener(
    private val host: UiSetupPage,
    private val listView: EdListView,
    private val desktopIconNames: Array<String>,
    private val nightModeNames: Array<String>,
    private val pageAnimNames: Array<String>,
    private val pageTouchModeNames: Array<String>,
    private val touchNavModeNames: Array<String>
) : BaseQuickAdapter.OnItemClickListener {

    /**
     * Dispatch is by display text, not by position, so the comparison strings must match the
     * titles SetupItemsBuilder puts on the rows.
     */
    override fun onItemClick(d_: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val name = listView.itemList[i].name
        val item = listView.itemList[i] ?: return
        when {
            // The choice is stored under the key "桌面图标", which SetupItemsBuilder reads back to
            // show the current icon name. DesktopIconAction is built with the chosen index and
            // runs on the current activity.
            name == App.getStringRes(R.string.桌面图标) -> {
                val x = listView.nDownPositionX
                val y = StringHelper.getViewY(view, "UView.getY(view)")
                val listener: (Int) -> Unit = { it ->
                    AppUtils2.putInt("桌面图标", it)
                    App.runOnCurrentActivity(DesktopIconAction(it))
                    listView.getItem(i).value = desktopIconNames[it]
                    listView.refreshItem(i)
                }
                // The loop moves forward using addItem's return value as the next index, so each
                // popup list is built from the names array in order.
                val list = ArrayList<IListItem>()
                var i2 = 0
                while (i2 < desktopIconNames.size) {
                    i2 = StringHelper.addItem(desktopIconNames[i2], list, i2, 1)
                }
                // The popup index passed to the listener must line up with desktopIconNames, since
                // the callback indexes that array directly.
                App.runOnCurrentActivity(
                    RadioMiniAction(
                        list,
                        listener,
                        null, 120, x, y
                    )
                )
            }
            // This callback sets AppInfo.nightMode and then runs ToggleOrientationAction on the
            // browser activity. That action calls toggleOrientation. The shown code does not
            // persist the value here.
            name == App.getStringRes(R.string.夜间模式) -> {
                val x = listView.nDownPositionX
                val y = AppUtils2.getViewY(view)
                val listener: (Int) -> Unit = { it ->
                    AppInfo.nightMode = it
                    App.runOnBrowserActivity(ToggleOrientationAction)
                    listView.getItem(i).value = nightModeNames[it]
                    listView.refreshItem(i)
                }
                val list = ArrayList<IListItem>()
                var i2 = 0
                while (i2 < nightModeNames.size) {
                    i2 = StringHelper.addItem(nightModeNames[i2], list, i2, 1)
                }
                App.runOnCurrentActivity(
                    RadioMiniAction(
                        list,
                        listener,
                        null, 120, x, y
                    )
                )
            }
            name == App.getStringRes(R.string.翻页动画样式) -> {
                val x = listView.nDownPositionX
                val y = AppUtils2.getViewY(view)
                val listener: (Int) -> Unit = { it ->
                    if (AppInfo.pageAnim != it) {
                        AppInfo.pageAnim = it
                        AppUtils2.putInt("pageAnim", it)
                    }
                    App.runOnBrowserActivity(ApplyPageAnimAction)
                    listView.getItem(i).value = pageAnimNames[it]
                    listView.refreshItem(i)
                }
                val list = ArrayList<IListItem>()
                var i2 = 0
                while (i2 < pageAnimNames.size) {
                    i2 = StringHelper.addItem(pageAnimNames[i2], list, i2, 1)
                }
                App.runOnCurrentActivity(
                    RadioMiniAction(
                        list,
                        listener,
                        null, 120, x, y
                    )
                )
            }
            name == App.getStringRes(R.string.翻页触发模式) -> {
                val x = listView.nDownPositionX
                val y = AppUtils2.getViewY(view)
                // The touch mode is stored and persisted, but no activity action runs. The shown
                // code does not push the new value to open windows.
                val listener: (Int) -> Unit = { it ->
                    AppInfo.pageTouchMode = it
                    AppUtils2.putInt("pageTouchMode", it)
                    listView.getItem(i).value = pageTouchModeNames[it]
                    listView.refreshItem(i)
                }
                val list = ArrayList<IListItem>()
                var i2 = 0
                while (i2 < pageTouchModeNames.size) {
                    i2 = StringHelper.addItem(pageTouchModeNames[i2], list, i2, 1)
                }
                App.runOnCurrentActivity(
                    RadioMiniAction(
                        list,
                        listener,
                        null, 120, x, y
                    )
                )
            }
            // The dialog opens prefilled with the current home URL. The callback receives two text
            // values, td0 and td1.
            name == App.getStringRes(R.string.homePath) -> {
                DiaUtils.showTextDialog(
                    App.getStringRes(R.string.homePath),
                    App.getStringRes(R.string.tips_default2Null),
                    AppInfo.homeUrl
                ) { td0, td1 ->
                    var td0 = td0
                    // When isEmptyChecked reports true, the home URL falls back to "m:home".
                    // Otherwise the typed text is used. In both cases the value is persisted only
                    // when it differs from the current one, so confirming an unchanged URL writes
                    // nothing.
                    if (StringHelper.isEmptyChecked(td0, "td0", td1, "td1", td0)) {
                        td0 = "m:home"
                        if (AppInfo.homeUrl != td0) {
                            AppInfo.homeUrl = td0
                            AppUtils2.putString("homeUrl", td0)
                        }
                    } else if (AppInfo.homeUrl != td0) {
                        AppInfo.homeUrl = td0
                        AppUtils2.putString("homeUrl", td0)
                    }
                    // The row shows AppInfo.homeUrl rather than td0, so it reflects whatever value
                    // ended up stored.
                    item.value = AppInfo.homeUrl
                    listView.nAdapter?.notifyItemChanged(i)
                }
            }
            name == App.getStringRes(R.string.homeBackImage) -> {
                val x = listView.nDownPositionX
                val y = StringHelper.getViewY(view, "UView.getY(view)")
                // Index 0 ("reSetup") opens the image picker, and any other index clears the
                // background.
                val o2: (Int) -> Unit = { it ->
                    if (it == 0) {
                        val listener: (url: String) -> Unit = { url ->
                            val url = "file://$url"
                            AppUtils2.putString("homeBackImage", url)
                            AppInfo.homeBackImage = url
                            App.runOnBrowserActivity(ReloadAction)
                            item.value = AppInfo.homeBackImage
                            listView.nAdapter?.notifyItemChanged(i)
                        }
                        val selectImage = SelectImageAction(listener)
                        // The picker is wrapped in Pw together with the WRITE_EXTERNAL_STORAGE
                        // permission.
                        Pw(
                            selectImage,
                            *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        )
                    } else {

                        // Clearing writes an empty string to both preferences and AppInfo,
                        // reloads, and blanks the row.
                        AppUtils2.putString("homeBackImage", "")
                        AppInfo.homeBackImage = ""
                        App.runOnBrowserActivity(ReloadAction)
                        item.value = ""
                        listView.nAdapter?.notifyItemChanged(i)

                    }

                }
                val ss = arrayOf(App.getStringRes(R.string.reSetup), App.getStringRes(R.string.setNull))
                val list = ArrayList<IListItem>()
                var i2 = 0
                while (i2 < ss.size) {
                    i2 = StringHelper.addItem(ss[i2], list, i2, 1)
                }
                App.runOnCurrentActivity(
                    RadioMiniAction(
                        list,
                        o2,
                        null, 120,
                        x, y
                    )
                )

            }
            name == App.getStringRes(R.string.homeLogo) -> {
                val x = listView.nDownPositionX
                val y = StringHelper.getViewY(view, "UView.getY(view)")
                // Index 0 picks a custom image, 1 sets "m:logo", and 2 clears the logo. The shown
                // code changes only AppInfo.homeLogo and does not persist it through AppUtils2.
                val o2: (Int) -> Unit = { it ->
                    when (it) {
                        0 -> {
                            val listener: (url: String) -> Unit = { url ->
                                AppInfo.homeLogo = "file://$url"
                                item.value = AppInfo.homeLogo
                                listView.nAdapter?.notifyItemChanged(i)
                            }
                            val selectImage = SelectImageAction(listener)
                            Pw(
                                selectImage,
                                *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            )
                        }
                        1 -> {
                            AppInfo.homeLogo = "m:logo"
                        }
                        2 -> {
                            AppInfo.homeLogo = ""
                        }
                    }
                    item.value = AppInfo.homeLogo
                    listView.nAdapter?.notifyItemChanged(i)

                }
                // The order of ss matches the indexes handled in the when block above: custom,
                // default, empty.
                val ss = arrayOf(App.getStringRes(R.string.customSelect), App.getStringRes(R.string.name_default), App.getStringRes(R.string.setNull))
                val list = ArrayList<IListItem>()
                var i2 = 0
                while (i2 < ss.size) {
                    i2 = StringHelper.addItem(ss[i2], list, i2, 1)
                }
                App.runOnCurrentActivity(
                    RadioMiniAction(
                        list,
                        o2,
                        null, 120,
                        x, y
                    )
                )

            }
            // These two rows open an internal page instead of editing a value. They then invoke
            // the host's onOpenPageListener, if one is set.
            name == App.getStringRes(R.string.set2ui2menu2sort) -> {
                Manager.loadUrl("m:menusort")
                host.onOpenPageListener?.invoke()
            }
            name == App.getStringRes(R.string.set2ui2nav2configs) -> {
                Manager.loadUrl("m:naver")
                host.onOpenPageListener?.invoke()
            }
            name == App.getStringRes(R.string.隐藏按钮触发) -> {
                val x = listView.nDownPositionX
                val y = AppUtils2.getViewY(view)
                // The touch navigation mode is stored, persisted, and then applied by running
                // TouchNavModeAction on the browser activity.
                val listener: (Int) -> Unit = { it ->
                    AppInfo.touchNavMode = it
                    AppUtils2.putInt("touchNavMode", it)
                    App.runOnBrowserActivity(TouchNavModeAction)
                    listView.getItem(i).value = touchNavModeNames[it]
                    listView.refreshItem(i)
                }
                val list = ArrayList<IListItem>()
                var i2 = 0
                while (i2 < touchNavModeNames.size) {
                    i2 = StringHelper.addItem(touchNavModeNames[i2], list, i2, 1)
                }
                App.runOnCurrentActivity(
                    RadioMiniAction(
                        list,
                        listener,
                        null, 120, x, y
                    )
                )
            }
            name == App.getStringRes(R.string.主页上滑功能) -> {
                val x = listView.nDownPositionX
                val y = AppUtils2.getViewY(view)
                // Index 0 asks for a custom value, 1 offers a fixed list of entries, and 2 clears
                // the function. homeSwipeFunction is set in AppInfo but not persisted in the shown
                // code.
                val o2: (Int) -> Unit = { it ->
                    when (it) {
                        0 -> {
                            val title = App.getStringRes(R.string.自定义地址)
                            // Only the first dialog value, td0, is used. It is stored as entered,
                            // with no empty check.
                            DiaUtils.showSimpleInput(title, AppInfo.homeSwipeFunction) { td0, td1 ->
                                AppInfo.homeSwipeFunction = td0
                                listView.getItem(i).value = td0
                                listView.refreshItem(i)
                            }
                        }
                        1 -> {
                            // This second popup reuses the same anchor. Its own listener stores
                            // the chosen entry's url field, or an empty string when that field is
                            // null.
                            val list = ArrayList<IListItem>()
                            list.add(IListItem("卡片", ":card"))
                            list.add(IListItem("书签", ":bookmark"))
                            list.add(IListItem("历史", ":history"))

                            val x = listView.nDownPositionX
                            val y = AppUtils2.getViewY(view)
                            // Here, it is the index in the inner list of three entries, which
                            // shadows the outer popup's index.
                            val listener: (Int) -> Unit = { it ->
                                val url = list[it]
                                if (url != null) {
                                    AppInfo.homeSwipeFunction = url.url ?: ""
                                    listView.getItem(i).value = url.url ?: ""
                                    listView.refreshItem(i)
                                }
                            }
                            App.runOnCurrentActivity(
                                RadioMiniAction(
                                    list,
                                    listener,
                                    null, 120, x, y
                                )
                            )

                        }
                        2 -> {
                            AppInfo.homeSwipeFunction = ""
                            listView.getItem(i).value = ""
                            listView.refreshItem(i)
                        }
                    }
                }
                // The order must match the when block above: custom, recommended, none.
                val ss = arrayOf(App.getStringRes(R.string.自定义), App.getStringRes(R.string.推荐功能), App.getStringRes(R.string.无功能))
                val list = ArrayList<IListItem>()
                var i2 = 0
                while (i2 < ss.size) {
                    i2 = StringHelper.addItem(ss[i2], list, i2, 1)
                }
                App.runOnCurrentActivity(
                    RadioMiniAction(
                        list,
                        o2,
                        null, 120, x, y
                    )
                )
            }
        }
    }
}
