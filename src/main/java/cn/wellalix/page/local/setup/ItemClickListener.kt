/*
 * Handles taps on the settings list by matching the tapped row's label against localized string
 * resources and running that row's action. Choice rows open a RadioMiniAction popup and number
 * rows open DiaUtils.input. Their results are written to AppInfo or saved through AppUtils2, and
 * then the row's value is updated and refreshItem redraws it. Other rows open dialog routes, a
 * dialog fragment, a browser page, or a platform screen for choosing the default browser. The
 * labels must equal the ones ListPopulator puts in the list, and each name array's order must
 * match the stored indices.
 */
package cn.wellalix.page.local.setup

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.Dia位置权限管理
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.TextOptions
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.floatY
import app.ui.AppUtils2.openSettingsPage
import app.ui.AppUtils2.getInt as readInt
import app.ui.AppUtils2.putInt as saveInt
import cn.wellalix.utils.SetDefaultBrowserUtil
import cn.wellalix.utils.SetDefaultBrowserUtil.getDefaultSupportType as settingTypeOf
import app.pages.local.TitledFramePage as PageHost
import app.ui.toNumber
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Built with the page that hosts the list, the list itself, and the display names whose positions
 * serve as the stored core and downloader indices.
 */
class ItemClickListener(
    private val pageHost: PageHost,
    private val listView: EdListView,
    private val webCoreNames: Array<String>,
    private val downloaderNames: Array<String>
) : BaseQuickAdapter.OnItemClickListener {
    /**
     * The tapped row is read by position from listView.list. Labels that match no branch, such as
     * the switch rows, do nothing here.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // Manager becomes the implicit receiver for the whole dispatch, which is how loadUrl below
        // is reached. The lambdas reach listView through this@ItemClickListener.
        Manager.apply {
            when (listView.list[position].name) {
                App.getString(R.string.setup_webcore) -> {
                    // The popup lists every core name, and the chosen index is also the value
                    // stored in AppInfo.webviewCore. The popup is placed using the list's recorded
                    // press x and the tapped view's floatY.
                    App.runWithActivity(
                        RadioMiniAction(
                            webCoreNames.map { IListItem(it) }.toList(),
                            { index: Int ->
                                if (index == 0) {
                                    // Index 0 is applied at once with no prompt. Any other index
                                    // goes through the warning dialog below first. For example,
                                    // picking index 1 shows the dialog and stores 1 only if that
                                    // dialog reports button 0.
                                    AppInfo.webviewCore = index
                                    this@ItemClickListener.listView[position].value = webCoreNames[index]
                                    this@ItemClickListener.listView.refreshItem(position)
                                    return@RadioMiniAction
                                }
                                // The dialog's callback receives the button index, and only button
                                // 0 stores the core and relabels the row. Any other button leaves
                                // both the setting and the label as they were.
                                TextOptions(
                                    null,
                                    "X5内核为QQ浏览器的内核，就看视频加载速度快一点。\n\n" +
                                            "保留主要为了给旧版手机使用，否则不建议使用这个内核，特别 Android 11 的用户，问题很多，是还确定切换？\n\n" +
                                            "若切换后无法使用且调试界面中安装线上内核也无法使用，请关注《示例工作室》公众号，回复【 X5 】 下载兼容文件，非必要建议还是使用默认内核。",
                                    App.getString(R.string.determine),
                                    { button: Int ->
                                        if (button == 0) {
                                            AppInfo.webviewCore = index
                                            this@ItemClickListener.listView[position].value = webCoreNames[index]
                                            this@ItemClickListener.listView.refreshItem(position)
                                        }
                                    },
                                    App.getString(R.string.cancel)
                                ).let {
                                    App.runWithActivity(it)
                                }
                            },
                            null,
                            120,
                            this@ItemClickListener.listView.nDownPositionX,
                            view.floatY
                        )
                    )

                }
                App.getString(R.string.setup_downloader) -> {
                    // The downloader popup is built and placed like the core popup, but it applies
                    // the choice immediately with no confirmation step.
                    App.runWithActivity(
                        RadioMiniAction(
                            downloaderNames.map { IListItem(it) }.toList(),
                            { index: Int ->
                                saveInt("downloaderType", index)
                                // The index was just saved under the key downloaderType, and the
                                // row label comes from the same index. So downloaderNames must be
                                // in the same order as the stored values.
                                this@ItemClickListener.listView[position].value = downloaderNames[index]
                                this@ItemClickListener.listView.refreshItem(position)
                            },
                            null,
                            120,
                            this@ItemClickListener.listView.nDownPositionX,
                            view.floatY
                        )
                    )
                }
                App.getString(R.string.setup_wordsize) -> {
                    DiaUtils.input(
                        App.getString(R.string.setup_wordsize), "默认大小请置 100"
                    ) { td0, td1 ->
                        if (td0.isEmpty()) return@input
                        // Empty input closes with no change. Otherwise the text is turned into a
                        // number by toNumber and must lie between 10 and 300. For example, 5 shows
                        // the lower-bound message and nothing is stored, while 150 is accepted.
                        val percent = td0.toNumber()
                        if (percent < 10) {
                            DiaUtils.showText("不得少于 10%")
                            return@input
                        }
                        if (percent > 300) {
                            DiaUtils.showText("不得大于 300%")
                            return@input
                        }
                        // The size is written and saved only when it differs from the current
                        // value, but the row label is rewritten either way. Re-entering the
                        // current size saves nothing yet still shows it as "N%".
                        AppInfo.let {
                            if (it.webTextSize != percent) {
                                it.webTextSize = percent
                                saveInt("webTextSize", percent)
                            }
                        }
                        this@ItemClickListener.listView[position].value = percent.toString() + "%"
                        this@ItemClickListener.listView.refreshItem(position)
                    }
                }
                App.getString(R.string.setup_cachePageSize) -> {
                    DiaUtils.input(
                        App.getString(R.string.setup_cachePageSize), "2 ~ 20"
                    ) { td0, td1 ->
                        val percent = td0.toNumber().let {
                            // Out-of-range input is clamped rather than rejected: 1 becomes 2, 60
                            // becomes 50, and 7 stays 7.
                            if (it < 2) 2
                            else if (it > 50) 50 else it
                        }
                        // AppInfo's setter persists the change and updates the browser
                        AppInfo.cachePageSize = percent
                        this@ItemClickListener.listView[position].value = percent.toString()
                        this@ItemClickListener.listView.refreshItem(position)
                    }
                }
                // Calls the host's open-page callback, if one is set, before loading the dialog
                // route. The site-settings row below loads its route without that callback.
                App.getString(R.string.UA管理) -> {
                    pageHost.onOpenPageListener?.invoke()
                    loadUrl("dia:setup/ua")
                }
                App.getString(R.string.网站设定管理) -> {
                    loadUrl("dia:setup/web")
                }
                App.getString(R.string.位置权限管理) -> {
                    // This needs an activity for its supportFragmentManager, and the location
                    // dialog is shown under a fixed tag.
                    App.runWithActivity { activity ->
                        Dia位置权限管理().show(activity.supportFragmentManager, "weizhiguanli")
                    }
                }
                App.getString(R.string.setup_x5debug) -> {
                    // Notifies the host first, then asks the browser to add a web page for a fixed
                    // debug address.
                    pageHost.onOpenPageListener?.invoke()
                    App.runWithBrowser {
                        it.addPage(WebPage.newItemX5("http://debugtbs.qq.com/"))
                    }
                }
                App.getString(R.string.设为默认浏览器) -> {
                    // Shows instructions first. The extra paragraph about finding the app entry is
                    // appended only when the int stored under the icon key is nonzero. The
                    // dialog's callback ignores which button was pressed and always goes on to
                    // open a settings screen.
                    App.runWithActivity(
                        TextOptions(
                            null,
                            "在 【浏览器】 选项里，选择 ${App.getString(R.string.app_name)} 即可${
                                if (readInt("桌面图标", 0) != 0) "\n\n如果找不到 " +
                                        "【 ${App.getString(R.string.app_name)} 】 选项，请在软件里的个性化设置中将图标桌面图标改成黑白"
                                else ""
                            }",
                            App.getString(R.string.determine),
                            { _: Int ->
                                App.runWithActivity { activity ->
                                    val sdkVerInt = Build.VERSION.SDK_INT
                                    // Any exception while reading the brand or starting an
                                    // activity lands in the catch below, which prints it and shows
                                    // the failure text.
                                    try {
                                        // The lowercased brand string is folded into a group key,
                                        // so several brand strings can share one group and
                                        // unrecognised brands become "other".
                                        val brand = Build.BRAND.toLowerCase()
                                        val makerType: String = when (brand) {
                                            "redmi", "xiaomi" -> "xiaomi"
                                            "oppo", "realme" -> "oppo"
                                            "vivo" -> "vivo"
                                            "meizu" -> "meizu"
                                            "huawei", "honor" -> "huawei"
                                            "samsung" -> "samsung"
                                            "google" -> "google"
                                            else -> "other"
                                        }
                                        // 按品牌打开默认应用设置
                                        if ("openSettinggType" == settingTypeOf(makerType)) {
                                            if ("samsung" == makerType) { // 三星单独处理
                                                // SDK 29 and later open the permission controller's
                                                // default-app list, and earlier levels open the
                                                // settings advanced-apps activity. Both start an
                                                // explicit component with
                                                // SetDefaultBrowserUtil.RESPONSE_CODE as the request
                                                // code, while the other groups below pass 100.
                                                val cn = if (sdkVerInt >= 29) ComponentName(
                                                    "com.samsung.android.permissioncontroller",
                                                    "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                                ) else ComponentName(
                                                    "com.android.settings",
                                                    "com.android.settings.Settings\$AdvancedAppsActivity"
                                                )
                                                activity.startActivityForResult(Intent("/").apply { component = cn }, SetDefaultBrowserUtil.RESPONSE_CODE)
                                                return@runWithActivity
                                            }

                                            // These groups share the openSettingsPage helper
                                            // instead of a fixed component.
                                            if ("oppo" == makerType || "xiaomi" == makerType || "vivo" == makerType) {
                                                openSettingsPage(activity)
                                                return@runWithActivity
                                            }

                                            when {
                                                "huawei" == makerType -> {
                                                    // Only SDK 29 exactly opens the permission
                                                    // controller list with request code 100. Levels 24
                                                    // and 27 use openSettingsPage, and any other level
                                                    // starts nothing and reaches the return after this
                                                    // when.
                                                    if (sdkVerInt == 29) {
                                                        activity.startActivityForResult(Intent("/").let { i ->
                                                            i.component = ComponentName(
                                                                "com.android.permissioncontroller",
                                                                "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                                            )
                                                            i
                                                        }, 100)
                                                        return@runWithActivity
                                                    }

                                                    when (sdkVerInt) {
                                                        27, 24 -> {
                                                            openSettingsPage(activity)
                                                            return@runWithActivity
                                                        }
                                                    }
                                                }
                                                "meizu" == makerType -> {
                                                    // The component depends on the SDK level: 29 uses
                                                    // the permission controller list and 28 the settings
                                                    // advanced-apps activity, started with request code
                                                    // 100.
                                                    activity.startActivityForResult(Intent("/").let { i ->
                                                        i.component = when (sdkVerInt) {
                                                            29 -> ComponentName(
                                                                "com.android.permissioncontroller",
                                                                "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                                            )
                                                            28 -> ComponentName(
                                                                "com.android.settings",
                                                                "com.android.settings.Settings\$AdvancedAppsActivity"
                                                            )
                                                            else -> null
                                                        }
                                                        i
                                                    }, 100)
                                                }
                                            }
                                            // Every group that passed the settings-type check
                                            // returns here. So the VIEW intent below runs only
                                            // when settingTypeOf gives some other value for the
                                            // group.
                                            return@runWithActivity
                                        }
                                        // Fallback: an ACTION_VIEW intent for mbrowser:home with
                                        // the BROWSABLE and DEFAULT categories and an extra,
                                        // started with startActivity and no request code.
                                        val intent = Intent("android.intent.action.VIEW", Uri.parse("mbrowser:home"))
                                        intent.addCategory("android.intent.category.BROWSABLE")
                                        intent.addCategory("android.intent.category.DEFAULT")
                                        intent.putExtra("test", "test")
                                        activity.startActivity(intent)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        DiaUtils.showText(activity.getString(R.string.设置默认浏览器失败))
                                    }
                                }
                            },
                            null
                        )
                    )
                }
            }
        }
    }
}
