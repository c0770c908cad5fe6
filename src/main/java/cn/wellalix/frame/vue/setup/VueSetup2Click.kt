/*
 * Handles taps on the setup list by reading the tapped row's name and branching on it. Picker rows
 * open a radio menu at the tap position, write the chosen index to AppInfo and the saved settings,
 * then redraw only that row. Number rows open an input dialog, check or clamp the value, and save
 * it only when it differs from AppInfo. Other rows open management dialogs or pages, or walk the
 * user to the system screen for picking the default browser. The default download path row is
 * added or removed here to match the downloader choice, and it must stay right below the
 * downloader row.
 */
package cn.wellalix.frame.vue.setup

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import app.ui.StringUtils
import d.a.page.list.setup.BrowserCoreSetupPage
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.MaxCachePageSize
import cn.wellalix.dialog.Dia位置权限管理
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.wellalix.utils.SetDefaultBrowserUtil
import app.ui.AppUtils2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The two arrays are indexed by the picker position, and that same index is what gets stored, so
 * their order must match the stored values that VueSetup2Items uses to look up row text.
 */
class VueSetup2Click(val activity: BrowserCoreSetupPage,val listView: EdListView,val webCore: Array<String>, val downloaderNames: Array<String>): BaseQuickAdapter.OnItemClickListener{
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int): Unit {
        // Rows are told apart by their shown text compared with string resources, not by position,
        // so this works even after rows are inserted or removed above.
        val name = listView.items[i].name
        // Running inside App.run makes getStringRes and toastRes callable without a qualifier in
        // every branch below.
        App.run {
            when{
                name == getStringRes(R.string.setup_webcore) -> {
                    ArrayList<IListItem>().let { list2 ->
                        for (s in webCore){
                            list2.add(IListItem(s))
                        }
                        DiaUtils.redio_mini(list2,{
                            // Index 0 is applied at once; any other index is applied only after
                            // the warning dialog returns 0, so cancelling leaves the old core and
                            // the old row text in place.
                            if(it==0){
                                AppInfo.webviewCore = it
                                listView[i].setValue(webCore[it])
                                listView.refreshItem(i)
                            }else {
                                DiaUtils.text(
                                        "X5内核为QQ浏览器的内核，就看视频加载速度快一点。" +
                                                "\n\n" +
                                                "保留主要为了给旧版手机使用，否则不建议使用这个内核，特别 Android 11 的用户，问题很多，" +
                                                "是还确定切换？" +
                                                "\n\n" +
                                                "若切换后无法使用且调试界面中安装线上内核也无法使用，请关注《示例工作室》公众号，回复【 X5 】 下载兼容文件，非必要建议还是使用默认内核。"
                                ) { pp ->
                                    if (pp == 0) {
                                        // Here `it` is still the index picked in the radio menu,
                                        // not the dialog result `pp`.
                                        AppInfo.webviewCore = it
                                        listView[i].setValue(webCore[it])
                                        listView.refreshItem(i)
                                    }
                                }
                            }
                        },nX = listView.nDownPositionX,nY = AppUtils2.viewPositionY(view))
                    }
                }
                name == getStringRes(R.string.setup_downloader) -> {
                    ArrayList<IListItem>().let { list2 ->
                        for (s in downloaderNames){
                            list2.add(IListItem(s))
                        }
                        // The downloader index is saved under "downloaderType" before the row
                        // changes, and this happens for every pick.
                        DiaUtils.redio_mini(list2,{
                            AppUtils2.saveIntSetting("downloaderType",it)
                            listView[i].setValue(downloaderNames[it])
                            listView.refreshItem(i)
                            // Choice 0 needs the path row right after this row; the name check on
                            // i+1 stops a second copy from being inserted when 0 is picked again.
                            if(it==0){
                                if(listView.getItemName(i+1) != getStringRes(R.string.defaultDownloadPath)) {
                                    listView.list.add(
                                            i + 1,
                                            EdListItem(
                                                    6,
                                                    getStringRes(R.string.defaultDownloadPath),
                                                    "Download/${getStringRes(R.string.app_name_path)}"
                                            )
                                    )
                                    // A full refresh is used rather than refreshItem, because
                                    // inserting a row shifts every position after it.
                                    listView.refresh()
                                }
                            }else {
                                // Any other choice removes the path row, but only if it is really
                                // at i+1. If it is already gone, nothing happens.
                                if(listView.getItemName(i+1) == getStringRes(R.string.defaultDownloadPath)){
                                    listView.remove(i+1)
                                }
                            }
                        },nX = listView.nDownPositionX,nY = AppUtils2.viewPositionY(view))
                    }
                }
                // The path row can only be viewed; a tap just shows a toast.
                name == getStringRes(R.string.defaultDownloadPath) -> {
                    toastRes(R.string.notEdit)
                }
                name == getStringRes(R.string.setup_wordsize) -> {
                    DiaUtils.showInputOption(getStringRes(R.string.setup_wordsize),"默认大小请置 100"){
                        td0,td1 ->
                        if(td0.isEmpty())return@showInputOption
                        val p = StringUtils.toInt(td0)
                        // The range 10 to 300 is inclusive. For example, 5 shows the "under 10%"
                        // message and saves nothing, while 150 passes and is shown as "150%".
                        if (p<10)return@showInputOption DiaUtils.showMessage("不得少于 10%")
                        if (p>300)return@showInputOption DiaUtils.showMessage("不得大于 300%")
                        // The save happens only when the value changed, but the row text below is
                        // rewritten either way.
                        if(AppInfo.webTextSize!= p){
                            AppInfo.webTextSize = p
                            AppUtils2.saveIntSetting("webTextSize",p)
                        }
                        listView[i].setValue("${p}%")
                        listView.refreshItem(i)
                    }
                }
                name == getStringRes(R.string.setup_cachePageSize) -> {
                    DiaUtils.showInputOption(getStringRes(R.string.setup_cachePageSize),"2 ~ 20"){
                        td0,td1 ->
                        var p = StringUtils.toInt(td0)
                        // Values out of range are clamped, not rejected: 1 becomes 2 and 80
                        // becomes 50.
                        if (p<2)p=2
                        if (p>50)p=50
                        if(AppInfo.cachePageSize!= p){
                            AppInfo.cachePageSize = p
                            AppUtils2.saveIntSetting("cachePageSize",p)
                            // MaxCachePageSize runs on the browser activity only when the size
                            // really changed.
                            App.runOnBrowserActivity(
                                    MaxCachePageSize
                            )
                        }
                        listView[i].setValue("$p")
                        listView.refreshItem(i)
                    }
                }
                name == getStringRes(R.string.UA管理) -> {
                    // The page's open listener is called before the UA dialog link is loaded. The
                    // site settings branch below loads its link without calling it.
                    this@VueSetup2Click.activity.onOpenPageListener?.invoke()
                    Manager.loadUrl("dia:setup/ua")
                }
                name == getStringRes(R.string.网站设定管理) -> {
                    Manager.loadUrl("dia:setup/web")
                }
                name == getStringRes(R.string.位置权限管理) -> {
                    // The dialog needs a live activity for its fragment manager, so it is shown
                    // from the current activity callback.
                    App.runOnCurrentActivity {
                        Dia位置权限管理().showDialog(it.supportFragmentManager,"weizhiguanli")
                    }
                }
                name == getStringRes(R.string.setup_x5debug) ->{
                    this@VueSetup2Click.activity.onOpenPageListener?.invoke()
                    // The listener is called first, then the debug page is added as a new page
                    // through WebPage.newItemX5 on the browser activity.
                    App.runOnBrowserActivity {
                        it.addPage(
                                WebPage.newItemX5("http://debugtbs.qq.com/")
                        )
                    }
                }
                name == getStringRes(R.string.设为默认浏览器) -> {
                    // A nonzero desktop icon setting adds an extra paragraph to the hint on how to
                    // find the app in the browser list.
                    var li = if(AppUtils2.getIntSetting("桌面图标", 0)!=0) {
                        "\n\n如果找不到 【 ${getStringRes(R.string.app_name)} 】 选项，请在软件里的个性化设置中将图标桌面图标改成黑白"
                    }else ""
                    "在 【浏览器】 选项里，选择 ${getStringRes(R.string.app_name)} 即可$li".let { hint ->
                            getStringRes(R.string.confirm).let { btn ->
                                DiaUtils.text(hint, btn) { action ->
                                    App.runOnCurrentActivity {
                                        // Every step of the navigation is inside this try, so a
                                        // missing component or a refused intent ends in the
                                        // failure message below and is not thrown further.
                                        try {
                                            //判断版本
                                            val version = Build.VERSION.SDK_INT
                                            //根据手机品牌跳入对应厂商的设置界面
                                            var brand = Build.BRAND
                                            // The brand is lowercased so it can match the
                                            // lowercase keys, and related brand names are folded
                                            // into one vendor key; unknown brands map to "other".
                                            var brandLower = brand.toLowerCase()
                                            //手机厂商
                                            val phoneManufacturers = when (brandLower) {
                                                "google" -> "google"
                                                "oppo","realme" -> "oppo"
                                                "huawei","honor" -> "huawei"
                                                "xiaomi","redmi" -> "xiaomi"
                                                "vivo" -> "vivo"
                                                "samsung" -> "samsung"
                                                "meizu" -> "meizu"
                                                else->"other"
                                            }
                                            // Vendor-specific screens are used only when
                                            // getDefaultSupportType returns "openSettinggType". Otherwise
                                            // a VIEW intent for the app's own mbrowser:home link
                                            // is started.
                                            if(cn.wellalix.utils.SetDefaultBrowserUtil.getDefaultSupportType(phoneManufacturers)=="openSettinggType"){
                                                // Each vendor branch picks a target screen by
                                                // SDK_INT, so the same brand may get a different
                                                // screen, or the settings page, on different API
                                                // levels.
                                                when(phoneManufacturers){
                                                    "huawei"->{
                                                        if(version==29){
                                                            val intent = Intent("/")
                                                            val package1 = ComponentName(
                                                                    "com.android.permissioncontroller",
                                                                    "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                                            )
                                                            intent.setComponent(package1)
                                                            // startActivityForResult with RESPONSE_CODE sends
                                                            // the outcome back to the hosting activity's result
                                                            // handler.
                                                            it.startActivityForResult(intent, SetDefaultBrowserUtil.RESPONSE_CODE);

                                                        }else if(version==27 || version==24){
                                                            AppUtils2.openSettingsPage(it)
                                                        }
                                                    }
                                                    "meizu"->{
                                                        val intent = Intent("/")
                                                        var package1: ComponentName? = null
                                                        if(version==29){
                                                            package1 = ComponentName(
                                                                    "com.android.permissioncontroller",
                                                                    "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                                            )
                                                        }else if(version==28){
                                                            package1 = ComponentName(
                                                                    "com.android.settings",
                                                                    "com.android.settings.Settings\$AdvancedAppsActivity"
                                                            )
                                                        }
                                                        intent.setComponent(package1)
                                                        it.startActivityForResult(intent, SetDefaultBrowserUtil.RESPONSE_CODE);
                                                    }
                                                    "samsung"->{
                                                        val intent = Intent("/")
                                                        var package1: ComponentName? = null
                                                        // For this vendor, API 29 and above use the
                                                        // permission controller role list; lower levels use
                                                        // the advanced apps settings screen.
                                                        if(version>=29){

                                                            package1 = ComponentName(
                                                                    "com.samsung.android.permissioncontroller",
                                                                    "com.android.packageinstaller.role.ui.DefaultAppListActivity"
                                                            )
                                                        }else {
                                                            package1 = ComponentName(
                                                                    "com.android.settings",
                                                                    "com.android.settings.Settings\$AdvancedAppsActivity"
                                                            )
                                                        }
                                                        intent.setComponent(package1)
                                                        it.startActivityForResult(intent, SetDefaultBrowserUtil.RESPONSE_CODE);
                                                    }
                                                    "vivo","oppo","xiaomi"->{
                                                        // These vendors always get the app settings page
                                                        // from AppUtils2, whatever the API level.
                                                        AppUtils2.openSettingsPage(it)
                                                    }
                                                }
                                            }else {
                                                // Without vendor support, a VIEW intent for the
                                                // app's own mbrowser:home link is started with the
                                                // browsable and default categories, so the system
                                                // may show its browser chooser.
                                                val intent = Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("mbrowser:home")
                                                )
                                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                                intent.putExtra("test", "test")
                                                it.startActivity(intent)
                                            }

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            // The failure text is formatted with the app name
                                            // filled into the resource's placeholder.
                                            DiaUtils.showMessage(String.format(it.getString(R.string.设置默认浏览器失败),it.getString(R.string.app_name)))
                                        }
                                    }

                                }
                            }
                        }

                }
            }
        }
    }
}
