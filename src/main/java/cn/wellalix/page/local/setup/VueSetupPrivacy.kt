/*
 * Builds the privacy settings page as one EdListView with four switches, a heading, a spoofed
 * package name row and an entry for UA management, set as the page content under the 隐私设置 title.
 * Switch changes are matched by row name, copied into AppInfo and saved to preferences. Tapping
 * the package name row opens a three-way choice (默认, 随机, 自设). The choice updates
 * AppInfo.spoofPackageName and the row text, then asks whether to end the app's process.
 */
package cn.wellalix.page.local.setup

import android.content.Context
import android.os.Build
import android.os.Process
import android.view.View

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.TextOptions
import cn.wellalix.utils.Manager
import cn.wellalix.utils.RadioMiniDialog
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import app.pages.local.TitledFramePage as BaseVue

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import app.ui.AppUtils2 as Prefs

class VueSetupPrivacy(context: Context): BaseVue(context, null) {

    var onOpenNewPageListener: (() -> Unit)? = null

    init {
        val listView = EdListView(context)

        // Rows are found by their localized name, not by position, so renaming a string resource
        // or giving two rows the same text changes which setting a switch affects.
        listView.nAdapter?.onCheckedChangeListener = { p, pos->
            val i = listView.items[pos]
            when(i.name){
                // Each branch writes only when the new state differs from AppInfo, which keeps the
                // in-memory flag and the stored preference in step.
                App.getString(R.string.setup_norecord) -> if(AppInfo.noRecordMode!=p) { AppInfo.noRecordMode = p;Prefs.putBoolean("noRecordMode", p) }
                App.getString(R.string.setup_enableJs) -> if(AppInfo.enableJavascript!=p) { AppInfo.enableJavascript = p;Prefs.putBoolean("enableJavascript", p) }
                App.getString(R.string.setup_enableThirdCookie) -> if(AppInfo.enableThirdCookie!=p) { AppInfo.enableThirdCookie = p;Prefs.putBoolean("enableThirdCookie", p) }
                App.getString(R.string.setup_web2ssl) -> if(AppInfo.enableSslSafeCheck!=p) { AppInfo.enableSslSafeCheck = p;Prefs.putBoolean("enableSSLSafeCheup", p) }
            }
        }

        listView.nAdapter?.onItemClickListener = object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Uses the same name-based lookup as the switch handler, so rows with other names,
                // such as the heading, do nothing when tapped.
                val index = listView.items[position]
                when(index.name){
                    App.getString(R.string.包名) -> {
                        // Package spoofing is refused with a toast on devices below Android 10
                        // (API 29).
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                            DiaUtils.toast("该功能仅支持 Android 10 及以上设备 ")
                        }else{
                            val list = ArrayList<String>()
                            for (item in arrayOf("默认","随机","自设")) list.add(item)
                            // The dialog's result index follows the list order: 0 is 默认, 1 is 随机
                            // and 2 is 自设.
                            App.showDialog(
                                RadioMiniDialog(
                                    list,{
                                        when(it){
                                            // 设置随机
                                            1->{
                                                listView.setItemValue(position, App.getString(R.string.随机))
                                                // An empty package name stands for the random
                                                // option.
                                                AppInfo.spoofPackageName = ""
                                                showReAppTips()
                                            }

                                            2->{
                                                DiaUtils.inputValue(App.getString(R.string.包名),"", AppInfo.spoofPackageName){ td0,_->
                                                    if(td0.trim().isEmpty()){
                                                        listView.setItemValue(position, App.getString(R.string.随机))
                                                    }else{
                                                        listView.setItemValue(position, td0.trim())
                                                    }
                                                    AppInfo.spoofPackageName = td0.trim()
                                                    showReAppTips()
                                                }
                                            }

                                            0->{
                                                // The default option stores a fixed package name and
                                                // shows it unchanged in the row.
                                                AppInfo.spoofPackageName = "cn.nr19.mbrowser"
                                                listView.setItemValue(position, AppInfo.spoofPackageName)
                                                showReAppTips()
                                            }
                                        }
                                    }, null, 120, listView.nDownPositionX, UView.getY(view)
                                ))
                        }
                    }
                    App.getString(R.string.UA管理)->{
                        // Notifies onOpenPageListener, if it is set, before loading the UA setup
                        // route through Manager.
                        onOpenPageListener?.invoke()
                        Manager.loadUrl("dia:setup/ua")
                    }
                }
            }
        }

        listView.addItem(
            EdListItem(2, App.getString(R.string.setup_norecord), AppInfo.noRecordMode.toString())
        )
        listView.addItem(
            EdListItem(2, App.getString(R.string.setup_enableJs), AppInfo.enableJavascript.toString())
        )
        listView.addItem(
            EdListItem(2, App.getString(R.string.setup_enableThirdCookie), AppInfo.enableThirdCookie.toString())
        )
        listView.addItem(
            EdListItem(2, App.getString(R.string.setup_web2ssl), AppInfo.enableSslSafeCheck.toString())
        )
        listView.addItem(
            EdListItem(8, App.getString(R.string.手机信息伪装))
        )
        // Sets the row's starting text. Below Android 10 it always shows the real package name.
        // Otherwise an empty stored value shows 随机, "default" shows the app name, and any other
        // value is shown as stored.
        val str = Prefs.getString("伪装包名", "")
        var strV = str
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            strV = App.getContext().packageName
        }else{
            if(str == "") strV = App.getString(R.string.随机)
            if(str == "default") strV = App.getString(R.string.app_name)
        }
        listView.addItem(
            EdListItem(6, App.getString(R.string.包名), strV)
        )
        listView.addItem(
            EdListItem(5, App.getString(R.string.UA管理))
        )

        setView(listView)
        setName(App.getString(R.string.隐私设置))
    }




    /**
     * Asks for confirmation after a spoof change: choosing option 0 kills the app's own process,
     * and cancel closes the dialog without ending it.
     */
    fun showReAppTips() {
        App.showDialog(
            TextOptions(null, App.getString(R.string.伪装包名更改), App.getString(R.string.determine), { i ->
                if (i == 0) {
                    Process.killProcess(Process.myPid())
                }
            }, App.getString(R.string.cancel))
        )
    }
}
