/*
 * Handles taps on the settings list by matching the tapped row's label against string resources,
 * then either opening a page by URL, preparing a SetupDialogFragment, or showing a dialog that
 * clears chosen browser data. For the six section rows, AppInfo.isFunctionWindowEnabled chooses
 * between a dialog keyed by a short code and an "m:setup/<code>" URL. Rows opened by URL call
 * host.onOpenPageListener straight away. A dialog prepared in a branch is shown only after the
 * when block, on the browser activity, and its close callback calls the same listener. Matching is
 * by text, so labels must equal the strings VueSetupItems adds.
 */
package cn.wellalix.page.local.setup

import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import app.ui.FileUtils as DirCleaner
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.SetupDialogFragment
import cn.wellalix.utils.Manager
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import com.tencent.smtt.sdk.QbSdk
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.ui.AppUtils2
import d.a.page.list.setup.GeneralSetupPage as VueSetup
import java.io.File

// views of R.layout.dia_setup_delcache, looked up by id
private val android.view.View.cache get() = findViewById<android.widget.CheckBox>(R.id.cache)!!
/**
 * Each accessor uses !!, so calling it on a view without that id throws a NullPointerException
 * instead of returning null.
 */
private val android.view.View.form get() = findViewById<android.widget.CheckBox>(R.id.form)!!
private val android.view.View.ccookie get() = findViewById<android.widget.CheckBox>(R.id.ccookie)!!
private val android.view.View.ssl get() = findViewById<android.widget.CheckBox>(R.id.ssl)!!
// removes a file or a folder with its contents; a null file is skipped
private fun File?.deleteAll() = AppUtils2.deleteDir(this)

/**
 * host supplies onOpenPageListener and the context for the WebView databases, and listView
 * supplies the rows whose names are matched.
 */
class VueSetupItemClick(
    private val host: VueSetup,//页面
    private val listView: EdListView//列表控件 用于提供数据
) : BaseQuickAdapter.OnItemClickListener {
    // position indexes listView.list directly and must be in range. A name that matches no branch
    // does nothing, and d stays null.
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
        val manager = Manager
        var d:SetupDialogFragment? = null
        //OnItem   用于展开 dialog 来显示对应栏目的自定义布局
        when(listView.list[position].name){
            // Labels are compared with strings resolved at click time, so they follow the current
            // locale in the same way as the labels VueSetupItems added.
            App.getString(R.string.个性化) -> {
                // When the window is enabled, the key "ui" becomes a dialog that is shown after
                // the when block. Otherwise the same key forms the URL m:setup/ui, and the
                // listener fires here. The five branches below follow the same pattern.
                if(AppInfo.isFunctionWindowEnabled)
                    d = SetupDialogFragment.newInstance("ui")
                else{
                    manager.openUrl("m:setup/ui")
                    host.onOpenPageListener?.invoke()
                }
            }
            App.getString(R.string.通用设置) -> {
                if(AppInfo.isFunctionWindowEnabled)
                    d = SetupDialogFragment.newInstance("ty")
                else{
                    manager.openUrl("m:setup/ty")
                    host.onOpenPageListener?.invoke()
                }
            }
            App.getString(R.string.隐私设置) -> {
                if(AppInfo.isFunctionWindowEnabled)
                    d = SetupDialogFragment.newInstance("ys")
                else{
                    manager.openUrl("m:setup/ys")
                    host.onOpenPageListener?.invoke()
                }
            }
            App.getString(R.string.搜索设置) -> {
                if(AppInfo.isFunctionWindowEnabled)
                    d = SetupDialogFragment.newInstance("so")
                else{
                    manager.openUrl("m:setup/so")
                    host.onOpenPageListener?.invoke()
                }
            }
            App.getString(R.string.广告拦截) -> {
                if(AppInfo.isFunctionWindowEnabled)
                    d = SetupDialogFragment.newInstance("ad")
                else{
                    manager.openUrl("m:setup/ad")
                    host.onOpenPageListener?.invoke()
                }
            }
            App.getString(R.string.script_setup) -> {
                if(AppInfo.isFunctionWindowEnabled)
                    d = SetupDialogFragment.newInstance("jb")
                else{
                    manager.openUrl("m:setup/jb")
                    host.onOpenPageListener?.invoke()
                }
            }
            App.getString(R.string.setup_data) -> {
                manager.openUrl("m:beifen")
                host.onOpenPageListener?.invoke()
            }
            App.getString(R.string.setup_clearCache) -> {
                // Inflating needs an Activity context, which runOnActivity passes in as it.
                App.runOnActivity {
                    val view = View.inflate(it, R.layout.dia_setup_delcache, null)
                    // The lambda's d is the cache dialog and hides the outer nullable d, so
                    // dismiss and show here act on this dialog only.
                    DiaUtils.newView(view) { d, ctx ->
                        view.findViewById<View>(R.id.enter).setOnClickListener {
                            d.dismiss()
                            // These WebViews exist only to call instance clear methods, and both
                            // are destroyed at the end whichever boxes were checked.
                            val webView = WebView(ctx)
                            val x5WebView = com.tencent.smtt.sdk.WebView(ctx)
                            //缓存
                            if (view.cache.isChecked) {
                                // The true argument also removes the cache files on disk, not only
                                // the in-memory cache.
                                webView.clearCache(true)
                                webView.clearMatches()
                                webView.clearHistory()
                                QbSdk.clearAllWebViewCache(ctx, true)
                                // File deletion and Glide.clearDiskCache run on a background
                                // thread, because Glide requires clearDiskCache off the main
                                // thread.
                                App.runAsync {
                                    // externalCacheDir can be null when external storage is
                                    // unavailable, so it is checked before the !!.
                                    if(ctx.externalCacheDir != null)
                                        DirCleaner.clean(ctx.externalCacheDir!!)
                                    App.context.cacheDir.deleteAll()
                                    // Every step in this block waits on this check, including the
                                    // app_webview folder and the databases.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        App.context.externalCacheDir.deleteAll()
                                        // app_webview sits next to files in the app's data
                                        // directory, which is the parent of filesDir.
                                        File(App.context.filesDir.parent + "/app_webview").deleteAll()
                                        // getExternalFilesDir("") returns the app's external files
                                        // root, or null, and is looked up again for each path.
                                        if (App.context.getExternalFilesDir("") != null) {
                                            File(App.context.getExternalFilesDir("")!!.path + "/VideoCache").deleteAll()
                                            File(App.context.getExternalFilesDir("")!!.path + "/backup").deleteAll()
                                            File(App.context.getExternalFilesDir("")!!.path + "/tbslog").deleteAll()
                                        }
                                        // deleteDatabase returns false when no database with that
                                        // name exists, so deleting a missing one is harmless.
                                        App.context.deleteDatabase("webview.db")
                                        App.context.deleteDatabase("webviewCache.db")
                                        App.context.deleteDatabase("x5webview.db")
                                        App.context.deleteDatabase("x5webviewCache.db")
                                    }
                                    com.bumptech.glide.Glide.get(ctx).clearDiskCache()
                                }
                            }
                            //表单数据
                            if (view.form.isChecked) {
                                //删除webView 表单数据
                                webView.clearFormData()
                                x5WebView.clearFormData()
                                WebStorage.getInstance().deleteAllData()
                                //删除数据库表单数据
                                val db = WebViewDatabase.getInstance(host.context);
                                db.clearFormData();
                                db.clearHttpAuthUsernamePassword();
                                val db_x5 = WebViewDatabase.getInstance( host.context )
                                db_x5.clearFormData();
                                db_x5.clearHttpAuthUsernamePassword();
                                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                            }
                            //cookie
                            if (view.ccookie.isChecked) {
                                // Passing a null callback means the result of the removal is not
                                // reported.
                                CookieManager.getInstance().removeAllCookies(null)
                                WebStorage.getInstance().deleteAllData()
                                com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
                                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                            }
                            //ssl数据
                            if (view.ssl.isChecked) {
                                webView.clearSslPreferences()
                                x5WebView.clearSslPreferences()
                            }
                            // destroy runs after all checked branches, while the background cache
                            // work uses only ctx and file paths.
                            webView.destroy()
                            x5WebView.destroy()
                            // The message appears once the steps on this thread finish, without
                            // waiting for the runAsync block.
                            App.showMessage("清理完毕")
                        }
                        // Cancel only dismisses the dialog and clears nothing.
                        view.findViewById<View>(R.id.cancel).setOnClickListener {
                            d.dismiss()
                        }
                        d.show()
                    }
                }
            }
            App.getString(R.string.setup_help) -> {
                manager.openUrl(App.getString(R.string.urlHelp))
                host.onOpenPageListener?.invoke()
            }
            App.getString(R.string.setup_about) ->{
                manager.openUrl("m:about")
                host.onOpenPageListener?.invoke()
            }
        }
        //打开Dialog
        App.runOnBrowser {
            // This runs after every click. When d is null (URL rows, clear cache or an unmatched
            // row), the ?. calls skip both statements.
            d?.closeCallback = {
                host.onOpenPageListener?.invoke()
            }
            // The dialog is shown with a null tag on the browser activity's fragment manager.
            d?.show(it.supportFragmentManager,null)
        }
    }
}
