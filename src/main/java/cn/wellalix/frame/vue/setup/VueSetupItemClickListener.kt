/*
 * Handles taps on the settings list by matching the tapped item's displayed name against string
 * resources. Most entries load an internal address through Manager.loadUrl and then fire the host
 * page's onOpenPageListener. The clear-cache entry instead opens a dialog of checkboxes. On
 * confirm it makes temporary system and X5 WebViews, clears each checked category in both engines,
 * sends file deletion to a background thread, then destroys the views. Matching works only while
 * the item names come from the same string resources VueSetupListLoader uses, so both must change
 * together.
 */
package cn.wellalix.frame.vue.setup

import android.app.Activity
import android.app.Dialog
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.CheckBox
import d.a.page.list.setup.GeneralSetupPage
import app.ui.FileUtils
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.dialog.DiaVueFragment
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import com.tencent.smtt.sdk.QbSdk
import java.io.File
import app.ui.AppUtils2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Holds the page whose onOpenPageListener is fired after navigation, and the list whose items
 * supply the names matched on a tap.
 */
class VueSetupItemClickListener(
    private val host: GeneralSetupPage,
    private val listView: EdListView
): BaseQuickAdapter.OnItemClickListener{
    override fun onItemClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
        view: View?,
        i: Int
    ) {
        var dpage: DiaVueFragment? = null
        // Dispatch goes by the item's visible name, not its position. The branches are tried in
        // order and the first equal string wins, and a name matching no branch does nothing.
        when(listView.list[i].name){
            // Each navigation branch requests the page load first and only then notifies the host.
            App.getStringRes(R.string.set2ui) -> {
                Manager.loadUrl(":setup/ui")
                host.onOpenPageListener?.invoke()
            }
            App.getStringRes(R.string.set2a) -> {
                Manager.loadUrl(":setup/ty")
                host.onOpenPageListener?.invoke()
            }
            App.getStringRes(R.string.隐私设置) -> {
                Manager.loadUrl(":setup/ys")
                host.onOpenPageListener?.invoke()
            }
            App.getStringRes(R.string.搜索设置) -> {
                Manager.loadUrl("m:setup/so")
                host.onOpenPageListener?.invoke()
            }
            App.getStringRes(R.string.set2player) -> {
                Manager.loadUrl(":setup/player")
                host.onOpenPageListener?.invoke()
            }
            App.getStringRes(R.string.adblock) -> {
                Manager.loadUrl(":setup/ad")
                host.onOpenPageListener?.invoke()
            }
            App.getStringRes(R.string.script_setup) -> {
                Manager.loadUrl(":setup/jb")
                host.onOpenPageListener?.invoke()
            }
            App.getStringRes(R.string.set2data) -> {
                Manager.loadUrl("m:beifen")
                host.onOpenPageListener?.invoke()
            }
            App.getStringRes(R.string.clearCache) -> {
                // The dialog is built against the current activity, whose context inflates the
                // layout.
                App.runOnCurrentActivity { componentHost ->
                    val view = View.inflate(componentHost, R.layout.dia_setup_delcache, null)
                    // The dialog gets its button handlers here before show(), so both buttons are
                    // live when it appears.
                    val listener: (Dialog, Activity) -> Unit = listener@{ dia, ctx ->
                        view.findViewById<View>(R.id.enter).setOnClickListener {
                            // The dialog is dismissed first, so the clearing below runs with it
                            // already closed.
                            dia.dismiss()
                            // One temporary system WebView and one temporary X5 WebView give
                            // access to per-instance clear methods. Both are destroyed at the end,
                            // whichever boxes were ticked.
                            val b = WebView(ctx)
                            val x = com.tencent.smtt.sdk.WebView(ctx)
                            if(view.findViewById<CheckBox>(R.id.cache).isChecked) {
                                b.clearCache(true)
                                b.clearMatches()
                                b.clearHistory()

                                // The X5 cache is cleared synchronously, while the directory and
                                // database deletions below run on App's single background thread,
                                // off the UI thread.
                                QbSdk.clearAllWebViewCache(ctx, true);
                                App.runOnSingleThread {
                                    // The first deletion uses the activity's external cache
                                    // directory, if there is one, and the later ones use the
                                    // application context.
                                    ctx.externalCacheDir?.let {
                                        FileUtils.deleteDir(it)
                                    }
                                    val context = App.appContext
                                    AppUtils2.deleteDir(context.cacheDir)
                                    // External paths and the four WebView databases are removed
                                    // only when external storage is mounted.
                                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                                        AppUtils2.deleteDir(context.externalCacheDir)
                                        AppUtils2.deleteDir(File(context.filesDir.parent + "/app_webview"))
                                        // getExternalFilesDir can return null, so its three
                                        // subfolders are removed only when a directory is
                                        // returned.
                                        if (context.getExternalFilesDir("") != null) {
                                            AppUtils2.deleteDir(File(context.getExternalFilesDir("").path + "/VideoCache"))
                                            AppUtils2.deleteDir(File(context.getExternalFilesDir("").path + "/backup"))
                                            AppUtils2.deleteDir(File(context.getExternalFilesDir("").path + "/tbslog"))
                                        }
                                        context.deleteDatabase("webview.db")
                                        context.deleteDatabase("webviewCache.db")
                                        context.deleteDatabase("x5webview.db")
                                        context.deleteDatabase("x5webviewCache.db")
                                    }
                                    // Glide's clearDiskCache must not run on the main thread,
                                    // which is why it sits inside the background block.
                                    com.bumptech.glide.Glide.get(ctx).clearDiskCache()
                                }
                            }
                            // This clears form data in both engines, along with web storage and
                            // the saved HTTP auth credentials in the system WebViewDatabase.
                            if(view.findViewById<CheckBox>(R.id.form).isChecked) {
                                b.clearFormData()
                                x.clearFormData()
                                //清除浏览器所有数据
                                android.webkit.WebStorage.getInstance().deleteAllData()
                                //清除填充数据
                                android.webkit.WebViewDatabase.getInstance(host.context).apply {
                                    clearFormData()//清除表单数据
                                    clearHttpAuthUsernamePassword()
                                }
                                //清除填充数据
                                android.webkit.WebViewDatabase.getInstance(host.context).apply {
                                    clearFormData()//清除表单数据
                                    clearHttpAuthUsernamePassword()
                                }

                                //清除浏览器所有数据
                                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                            }
                            // This removes cookies and web storage in both engines.
                            // removeAllCookies gets no callback, so the code does not wait for it
                            // to finish.
                            if(view.findViewById<CheckBox>(R.id.ccookie).isChecked) {
                                CookieManager.getInstance().removeAllCookies(null);
                                //清除浏览器所有数据
                                android.webkit.WebStorage.getInstance().deleteAllData()

                                com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()
                                //清除浏览器所有数据
                                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                            }
                            // SSL preferences are cleared through the temporary instances of both
                            // engines.
                            if(view.findViewById<CheckBox>(R.id.ssl).isChecked) {
                                b.clearSslPreferences()
                                x.clearSslPreferences()
                            }
                            // The toast follows the synchronous steps, and the background
                            // deletions may still be running when it shows.
                            b.destroy()
                            x.destroy()

                            App.toast("清理完毕")

                        }
                        // Cancel only closes the dialog and clears nothing.
                        view.findViewById<View>(R.id.cancel).setOnClickListener {
                            dia.dismiss()
                        }
                        dia.show()
                    }
                    // DiaUtils.newView receives the inflated view together with the listener that
                    // wires and shows the dialog.
                    DiaUtils.newView(view, listener)
                }
            }
            // The help address comes from a string resource rather than a fixed internal address.
            App.getStringRes(R.string.appHelp) -> {
                Manager.loadUrl(App.getStringRes(R.string.urlHelp))
                host.onOpenPageListener?.invoke()
            }
            App.getStringRes(R.string.appAbout) -> {
                Manager.loadUrl("m:about")
                host.onOpenPageListener?.invoke()
            }
        }
        App.runOnBrowserActivity { ctx: BrowserActivity ->
            dpage?.apply {
                openCallback = {
                    this@VueSetupItemClickListener.host.onOpenPageListener?.invoke()
                }
                showDialog(ctx.supportFragmentManager, null)
            }
        }
    }
}
