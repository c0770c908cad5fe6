/*
 * A settings list view that fills itself with rows and sends each tap either to a settings dialog
 * or to an internal page load. The choice depends on AppInfo.isFunctionWindowEnabled. Both
 * constructors attach the same click handler and add the same rows. Rows are added on a background
 * thread, and the list is redrawn once on the UI thread. Any path that navigates away, or a dialog
 * asking its parent to exit, calls onOpenNewPageListener. The cache row opens a checkbox dialog
 * that wipes data from both the platform WebView and the Tencent X5 WebView.
 */
package cn.wellalix.frame.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.AdblockSetupDialog
import cn.wellalix.dialog.DefaultSetupDialog
import cn.wellalix.dialog.DiaPage3
import cn.wellalix.dialog.ScriptDialog
import cn.wellalix.dialog.SearchSetupDialog
import cn.wellalix.dialog.UiSetupDialog
import cn.wellalix.utils.BackupsUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.third.DataCleanManagerUtils
import cn.nr19.u.utils.UFile
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

//设置列表
class SetupView: EdListView {

    /**
     * Invoked right after a page load starts, or when a shown child dialog fires its exit-parent
     * event, so the host can react to leaving this list. It is nullable and may be left unset.
     */
    var onOpenNewPageListener:(()->Unit)?=null

    /**
     * Constructor for creating the view from code. Any change to the handler or rows must also be
     * made in the AttributeSet constructor, which repeats this logic.
     */
    constructor(i: Context):super(i){
        // Rows are matched by their displayed text, so each branch key and the matching add() call
        // must use the same string resource. The row named by R.string.other has no branch and
        // falls through to else.
        nAdapter?.setOnItemClickListener { adapter, view, i ->
            var dialog: DiaPage3? = null
            // The lambda's i is the tapped position, read back as the row's name.
            val obj = get(i).name
                when(obj){
                    //样式
                    App.getString(R.string.个性化)->{
                        // With the flag on, only a dialog is created here and it is shown after
                        // the when block. With it off, an internal "m:setup/..." address is loaded
                        // and the listener fires at once, with no dialog.
                        if(AppInfo.isFunctionWindowEnabled){
                            dialog = UiSetupDialog()
                        }else{
                            Manager.loadUrl("m:setup/ui")
                            onOpenNewPageListener?.invoke()
                        }
                    }
                    //浏览器设置
                    App.getString(R.string.通用设置)->{
                        if(AppInfo.isFunctionWindowEnabled){
                            dialog = DefaultSetupDialog()
                        }else{
                            Manager.loadUrl("m:setup/ty")
                            onOpenNewPageListener?.invoke()
                        }
                    }
                    //搜索设置
                    App.getString(R.string.搜索设置)->{
                        if(AppInfo.isFunctionWindowEnabled){
                            dialog = SearchSetupDialog()
                        }else{
                            Manager.loadUrl("m:setup/so")
                            onOpenNewPageListener?.invoke()
                        }
                    }
                    //广告过滤
                    App.getString(R.string.广告拦截)->{
                        if(AppInfo.isFunctionWindowEnabled){
                            dialog = AdblockSetupDialog()
                        }else{
                            Manager.loadUrl("m:setup/ad")
                            onOpenNewPageListener?.invoke()
                        }
                    }
                    //Js
                    App.getString(R.string.script_setup)->{
                        if(AppInfo.isFunctionWindowEnabled){
                            dialog = ScriptDialog()
                        }else{
                            Manager.loadUrl("m:setup/jb")
                            onOpenNewPageListener?.invoke()
                        }
                    }
                    //数据设置
                    App.getString(R.string.setup_data)->{
                        // The popup is placed at the list's recorded nDownPositionX and the tapped
                        // row's y. Choice 0 creates a backup and 1 calls BackupsUtils.inin(true);
                        // any other value does nothing.
                        val y = UView.getY(view)
                        DiaUtils.redio_mini(nDownPositionX,y,{
                            when(it){
                                0->BackupsUtils.createBackups()
                                1->BackupsUtils.inin(true)
                            }
                        },App.getString(R.string.backups),"恢复")
                    }
                    //清除缓存
                    App.getString(R.string.setup_clearCache)->{
                        // Opens the checkbox dialog defined below; no navigation happens, so the
                        // listener is not called.
                        showCacheClear()
                    }
                    //使用说明
                    App.getString(R.string.setup_help)->{
                        // The help address comes from a string resource rather than an internal
                        // "m:" path.
                        Manager.loadUrl(App.getString(R.string.urlHelp))
                        onOpenNewPageListener?.invoke()
                    }
                    App.getString(R.string.setup_about)->{
                        Manager.loadUrl("m:about")
                        onOpenNewPageListener?.invoke()
                    }
                    else -> null
                }
                // Runs for every tap. The block exits early when no branch assigned a dialog,
                // which covers page loads, data, cache, help, about and the header row.
                App.uiThread {
                    // dialog is a captured var, so it cannot be smart-cast; the early return is
                    // what makes the following !! calls safe from null.
                    dialog?:return@uiThread
                    dialog!!.setExitParentDialogEventListener{
                        onOpenNewPageListener?.invoke()
                    }
                    // The fragment manager comes from the object that App.uiThread passes in as
                    // it.
                    dialog!!.showAllowingStateLoss(it.supportFragmentManager,null)
                }

        }
        // Items are added off the UI thread, and re() is called only after all ten adds. The list
        // therefore redraws once with the full set.
        App.thread {
            add(EdListItem(5, App.getString(R.string.个性化)))
            add(EdListItem(5, App.getString(R.string.通用设置)))
            add(EdListItem(5, App.getString(R.string.搜索设置)))
            add(EdListItem(5, App.getString(R.string.广告拦截)))
            add(EdListItem(5, App.getString(R.string.script_setup)))

            // This row uses type 8 instead of 5 and has no click branch, so tapping it opens
            // nothing.
            add(EdListItem(8, App.getString(R.string.other)))
            add(EdListItem(5, App.getString(R.string.setup_data)))
            add(EdListItem(5, App.getString(R.string.setup_clearCache)))
            add(EdListItem(5, App.getString(R.string.setup_help)))
            add(EdListItem(5, App.getString(R.string.setup_about)))
            App.uiThread { re() }
        }
    }
    /**
     * Constructor used for layout inflation; it duplicates the first constructor line for line.
     */
    constructor(i: Context, aa: AttributeSet):super(i,aa){
        nAdapter?.setOnItemClickListener { adapter, view, i ->
            var dialog: DiaPage3? = null
            val obj = get(i).name
            when(obj){
                //样式
                App.getString(R.string.个性化)->{
                    if(AppInfo.isFunctionWindowEnabled){
                        dialog = UiSetupDialog()
                    }else{
                        Manager.loadUrl("m:setup/ui")
                        onOpenNewPageListener?.invoke()
                    }
                }
                //浏览器设置
                App.getString(R.string.通用设置)->{
                    if(AppInfo.isFunctionWindowEnabled){
                        dialog = DefaultSetupDialog()
                    }else{
                        Manager.loadUrl("m:setup/ty")
                        onOpenNewPageListener?.invoke()
                    }
                }
                //搜索设置
                App.getString(R.string.搜索设置)->{
                    if(AppInfo.isFunctionWindowEnabled){
                        dialog = SearchSetupDialog()
                    }else{
                        Manager.loadUrl("m:setup/so")
                        onOpenNewPageListener?.invoke()
                    }
                }
                //广告过滤
                App.getString(R.string.广告拦截)->{
                    if(AppInfo.isFunctionWindowEnabled){
                        dialog = AdblockSetupDialog()
                    }else{
                        Manager.loadUrl("m:setup/ad")
                        onOpenNewPageListener?.invoke()
                    }
                }
                //Js
                App.getString(R.string.script_setup)->{
                    if(AppInfo.isFunctionWindowEnabled){
                        dialog = ScriptDialog()
                    }else{
                        Manager.loadUrl("m:setup/jb")
                        onOpenNewPageListener?.invoke()
                    }
                }
                //数据设置
                App.getString(R.string.setup_data)->{
                    val y = UView.getY(view)
                    DiaUtils.redio_mini(nDownPositionX,y,{
                        when(it){
                            0->BackupsUtils.createBackups()
                            1->BackupsUtils.inin(true)
                        }
                    },App.getString(R.string.backups),"恢复")
                }
                //清除缓存
                App.getString(R.string.setup_clearCache)->{
                    showCacheClear()
                }
                //使用说明
                App.getString(R.string.setup_help)->{
                    Manager.loadUrl(App.getString(R.string.urlHelp))
                    onOpenNewPageListener?.invoke()
                }
                App.getString(R.string.setup_about)->{
                    Manager.loadUrl("m:about")
                    onOpenNewPageListener?.invoke()
                }
                else -> null
            }

            App.uiThread {
                dialog?:return@uiThread
                dialog!!.setExitParentDialogEventListener{
                    onOpenNewPageListener?.invoke()
                }
                dialog!!.showAllowingStateLoss(it.supportFragmentManager,null)
            }
        }
        App.thread {
            add(EdListItem(5, App.getString(R.string.个性化)))
            add(EdListItem(5, App.getString(R.string.通用设置)))
            add(EdListItem(5, App.getString(R.string.搜索设置)))
            add(EdListItem(5, App.getString(R.string.广告拦截)))
            add(EdListItem(5, App.getString(R.string.script_setup)))

            add(EdListItem(8, App.getString(R.string.other)))
            add(EdListItem(5, App.getString(R.string.setup_data)))
            add(EdListItem(5, App.getString(R.string.setup_clearCache)))
            add(EdListItem(5, App.getString(R.string.setup_help)))
            add(EdListItem(5, App.getString(R.string.setup_about)))
            App.uiThread { re() }
        }
    }
    //清除缓存
    fun showCacheClear(){
        App.un {cx->
            val view = View.inflate(cx, R.layout.dia_setup_delcache, null)
            // newView hands back the dialog and a context; the enter and cancel handlers are bound
            // before dia.show().
            DiaUtils.newView(view){dia, ctx ->
                view.findViewById<View>(cn.nr19.mbrowser.R.id.enter).setOnClickListener {
                    // The dialog is dismissed before any clearing starts.
                    dia.dismiss()
                    // Two short-lived WebViews, one for each engine, are created only to call
                    // their clearing methods. Both are destroyed at the end whichever boxes were
                    // ticked.
                    val w1 = WebView(ctx)
                    val w2 = com.tencent.smtt.sdk.WebView(ctx)
                    //缓存
                    if(UView.getChecBox(view,R.id.cache).isChecked){
                        //webview
                        w1.clearCache(true)
                        w1.clearMatches()
                        w1.clearHistory()
                        //x5webview
                        w2.clearCache(true)
                        w2.clearMatches()
                        w2.clearHistory()
                        //文件夹
                        App.thread {
                            // externalCacheDir can be null, for example when external storage is
                            // unavailable; that step is then skipped. Folder deletion runs on a
                            // background thread.
                            ctx.externalCacheDir?.let { UFile.clear(it) }
                            DataCleanManagerUtils.clearAllCache(App.browserActivity)
                        }
                    }
                    //表单
                    if(UView.getChecBox(view,R.id.form).isChecked){
                        w1.clearFormData()
                        w2.clearFormData()
                        WebStorage.getInstance().deleteAllData()
                        // This uses the list view's own context, not the dialog's ctx.
                        val data = WebViewDatabase.getInstance(context)
                        data.clearFormData()
                        data.clearHttpAuthUsernamePassword()
                    }
                    //CoolieManager
                    if(UView.getChecBox(view,R.id.ccookie).isChecked){
                        // The null callback means completion is not reported. Web storage is also
                        // deleted in the form branch, so ticking either box clears it.
                        CookieManager.getInstance().removeAllCookies(null)
                        WebStorage.getInstance().deleteAllData()

                        // The X5 engine has its own cookie and storage stores, which must be
                        // cleared separately from the platform ones.
                        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()
                        com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                    }

                    if(UView.getChecBox(view,R.id.ssl).isChecked){
                        w1.clearSslPreferences()
                        w2.clearSslPreferences()
                    }
                    // The WebViews are destroyed after their clear calls have been made. The
                    // background folder deletion is not awaited, so the message below can appear
                    // before it finishes.
                    w1.destroy()
                    w2.destroy()
                    App.echo("清理完毕")
                }
                // Cancel only closes the dialog and clears nothing.
                view.findViewById<View>(cn.nr19.mbrowser.R.id.cancel).setOnClickListener { dia.dismiss() }
                dia.show()
            }
        }
    }
}
