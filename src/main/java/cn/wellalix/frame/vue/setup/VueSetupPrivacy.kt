/*
 * Builds the privacy settings page as a single EdListView, then installs it with setView and sets
 * the page name. Switch toggles are matched by the row's displayed label. Each changed value is
 * written both to AppInfo and to a boolean preference. Clicking the package name row opens a
 * three-choice popup. That popup updates AppInfo.spoofPackageName and the row text, then shows a
 * prompt whose first button kills the current process. The UA row runs the page callback and then
 * loads the dia:setup/ua address.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import android.os.Build
import android.os.Process
import android.view.View
import app.pages.local.TitledFramePage
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import lib.config.data.prefs.getString
import lib.config.data.prefs.putBoolean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 隐私设置页面
 */
class VueSetupPrivacy(
    context: Context
)
    : TitledFramePage(context,null){

    /**
     * Optional callback with no arguments; null by default.
     */
    var onOpenNewPageListener:Function0<Unit>? = null

    init {
        val listView = EdListView(context)
        // The handler finds a row by comparing its label with localized strings, so a label change
        // in resources changes which branch runs. The boolean is written to AppInfo and the
        // preference only when it differs from the current AppInfo value.
        listView.nAdapter?.onSwitchChanged = { isSelect , position ->
            val item = listView.itemList[position]
            when (item.name) {
                App.getStringRes(R.string.setup_norecord) ->{
                    if(AppInfo.noRecordMode != isSelect) {
                        AppInfo.noRecordMode = isSelect
                        "noRecordMode".putBoolean(isSelect)
                    }
                }
                App.getStringRes(R.string.setup_enableJs) ->{
                    if(AppInfo.enableJavascript != isSelect) {
                        AppInfo.enableJavascript = isSelect
                        "enableJavascript".putBoolean(isSelect)
                    }
                }
                App.getStringRes(R.string.setup_enableThirdCookie) ->{
                    if(AppInfo.enableThirdCookie != isSelect) {
                        AppInfo.enableThirdCookie = isSelect
                        "enableThirdCookie".putBoolean(isSelect)
                    }
                }
                App.getStringRes(R.string.setup_web2ssl) ->{
                    if(AppInfo.enableSslSafeCheck != isSelect){
                        // The preference key here is spelled enableSSLSafeCheup, which differs
                        // from the AppInfo field name; reads of this setting must use the same
                        // key.
                        AppInfo.enableSslSafeCheck = isSelect
                        "enableSSLSafeCheup".putBoolean(isSelect)
                    }
                }
            }
        }
        // Only the package name row and the UA row react to clicks. Clicks on switches and on the
        // header fall through the when and do nothing.
        listView.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(fromView: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = listView.itemList[position]
                when(item.name){
                    App.getStringRes(R.string.包名) -> {
                        // Below API 29 the row only shows a message and returns, so no popup opens
                        // and nothing is changed.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            DiaUtils.showMessage("该功能仅支持 Android 10 及以上设备 ")
                            return
                        }

                        // The popup is anchored at the list's last touch X and the clicked row's
                        // Y. Its callback receives the index of the chosen option in the order 默认,
                        // 随机, 自设.
                        DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view),
                            {
                                when(it){

                                    // For the first option (默认), the fixed name cn.nr19.mbrowser
                                    // is stored and shown in the row.
                                    0 -> {
                                        AppInfo.spoofPackageName = "cn.nr19.mbrowser"
                                        listView.setItemValue(position,AppInfo.spoofPackageName)
                                        showReAppTips()
                                    }
                                    1 -> {
                                        // For the second option (随机), the row shows the 随机 label
                                        // while the stored value becomes an empty string.
                                        listView.setItemValue(position,App.getStringRes(R.string.随机))
                                        AppInfo.spoofPackageName = ""
                                        showReAppTips()
                                    }
                                    2 -> {
                                        // For the third option (自设), a text dialog opens prefilled
                                        // with the current value. Input such as "  a.b  " stores
                                        // and shows "a.b", while blank input stores "" and shows
                                        // the 随机 label.
                                        DiaUtils.showTextDialog(
                                            App.getStringRes(R.string.包名),
                                            "",
                                            AppInfo.spoofPackageName
                                        ){ td0, td1 ->
                                            val txt = if(td0.trim().isEmpty()){
                                                App.getStringRes(R.string.随机)
                                            }else{
                                                td0.trim()
                                            }
                                            listView.setItemValue(position,txt)
                                            AppInfo.spoofPackageName = td0.trim()
                                            showReAppTips()

                                        }
                                    }
                                }
                            }, "默认","随机","自设")
                    }

                    App.getStringRes(R.string.UA管理) -> {
                        // Runs the callback before loading the UA page; the safe call skips it
                        // when it is unset.
                        onOpenPageListener?.invoke()
                        Manager.loadUrl("dia:setup/ua")
                    }
                }
            }

        }

        // Rows of type 2 are switches whose value is the string "true" or "false" taken from the
        // current AppInfo flag.
        listView.addItem(EdListItem(2,App.getStringRes(R.string.setup_norecord),AppInfo.noRecordMode.toString()))

        listView.addItem(EdListItem(2,App.getStringRes(R.string.setup_enableJs),AppInfo.enableJavascript.toString()))

        listView.addItem(EdListItem(2,App.getStringRes(R.string.setup_enableThirdCookie),AppInfo.enableThirdCookie.toString()))

        listView.addItem(EdListItem(2,App.getStringRes(R.string.setup_web2ssl),AppInfo.enableSslSafeCheck.toString()))

        // Type 8 row with a title only, used as a section heading for the package name and UA
        // rows.
        listView.addItem(EdListItem(8,App.getStringRes(R.string.手机信息伪装)))

        // The shown package name is read from the 伪装包名 preference with "" as the fallback, not
        // from AppInfo.spoofPackageName.
        var packageName = "伪装包名".getString("")
        // Below API 29 the real package name is always shown. From API 29 on, "" is shown as the
        // 随机 label, "default" as the app_name string, and any other value as is.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            packageName = App.getContext().packageName
        }else{
            if (packageName == "") {
                packageName = App.getStringRes(R.string.随机)
            } else if (packageName == "default") {
                packageName = App.getStringRes(org.litepal.R.string.app_name)
            }
        }

        listView.addItem(EdListItem(6,App.getStringRes(R.string.包名),packageName))

        listView.addItem(EdListItem(5,App.getStringRes(R.string.UA管理)))

        // The list is attached only after all rows and handlers are set up.
        setView(listView)
        name = App.getStringRes(R.string.隐私设置)
    }

    /**
     * Shows the 伪装包名更改 message; choosing button index 0 ends the current process immediately,
     * while any other choice leaves the app running.
     */
    fun showReAppTips(){
        DiaUtils.text(App.getStringRes(R.string.伪装包名更改)) { which ->
            if (which == 0) {
                Process.killProcess(Process.myPid())
            }
        }
    }
}
