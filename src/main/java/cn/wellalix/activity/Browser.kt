/*
 * Holds the browser screen's navigation and system-bar logic as default methods for
 * BrowserActivity. mFrame owns the list of WindowFt windows, each holding Page objects, and
 * mSearch is a fragment that is swapped in and out in place of mFrame. Each window change calls
 * onPageChange, which rebinds touch handling to the new current page and recolours the status and
 * navigation bars. Incoming intents go through getDataFromBrowser, which loads web URLs, opens
 * local files or runs a search. mFrame and mSearch must be set before showSearch or hideSearch is
 * called.
 */
package cn.wellalix.activity

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.MenuDia
import cn.wellalix.dialog.WindowDia
import cn.wellalix.frame.FrameFt
import cn.wellalix.frame.SearchFt
import cn.wellalix.frame.WindowFt
import cn.wellalix.page.Page
import cn.wellalix.utils.AppTouchManager
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.PageUtils
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UUrl
import com.blankj.utilcode.util.ColorUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import java.io.File

interface Browser {

    var mSearch:SearchFt?
    var ctx:BrowserActivity
    var mFrame : FrameFt?
    var isWakeUP:Boolean

    /**
     * Asks the frame for its current page; if there is none, nothing happens. curLoadUrl keeps the
     * page URL only when autoCloseSearchTips is on and the URL starts with "http", and is cleared
     * otherwise. Any exception is swallowed.
     */
    fun onPageChange(){
        try {
            mFrame?.onPageChange()?.let {
                AppTouchManager.bingPage(it)
                ininStateBarColor(
                    AppInfo.fullModeEnabled,
                    it.PAGE_COLOR_HEADER,
                    it.PAGE_COLOR_BOTTOM
                )
                if (AppInfo.autoCloseSearchTips && it.PAGE_URL.startsWith("http")) {
                    AppInfo.curLoadUrl = it.PAGE_URL
                } else {
                    AppInfo.curLoadUrl = ""
                }
            }
        }catch (e:Exception){

        }
    }

    /**
     * A colour of 0 counts as unset and is replaced by R.color.back. Dark status-bar text is
     * chosen when the header colour is light, and dark navigation icons when the navigation colour
     * is light.
     */
    fun ininStateBarColor(hideStateBar: Boolean, _headColor: Int, _navColor:Int) {
        try {
            val hide = if (hideStateBar)
                BarHide.FLAG_HIDE_STATUS_BAR
            else
                BarHide.FLAG_SHOW_BAR

            // This local hides the parameter of the same name, so the calls below see the resolved
            // colour.
            val _navColor = if(_navColor==0) App.getColor(R.color.back) else _navColor
            val headColor = if(_headColor==0) App.getColor(R.color.back) else _headColor
            ImmersionBar.with( ctx as Activity)
                .hideBar(hide)
                .navigationBarColorInt(_navColor)
                .statusBarDarkFont(
                    ColorUtils.isLightColor(headColor)
                )
                .navigationBarDarkIcon(ColorUtils.isLightColor(_navColor))
                .init()
        }catch (e:Exception){

        }
    }

    fun isNightMode() : Boolean{
        val resources = ctx.resources //获取资源对象
        val config = resources.configuration //获取设置对象
        // Masking uiMode keeps only the night bits, so the other uiMode flags do not affect the
        // comparison.
        val currentMode = config.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentMode == Configuration.UI_MODE_NIGHT_YES
    }
    fun reloadNightMode(){
        // 0 follows the system and 1 forces night mode; any other value forces day mode.
        when(AppInfo.nightMode){
            0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
    }


    fun hideNav(){}
    fun showNav(){}

    /**
     * The !! throws if either fragment is unset. commitAllowingStateLoss lets this run after the
     * activity has saved its state without throwing.
     */
    fun showSearch(engineId:Int = 0, keyword:String = "", isQm:Boolean=false){
        ctx.supportFragmentManager.beginTransaction()
            .hide(mFrame!!)
            .show(mSearch!!)
            .commitAllowingStateLoss()
        mSearch?.onShow(engineId,keyword,isQm)
    }
    fun hideSearch(){
        ctx.supportFragmentManager.beginTransaction()
            .show(mFrame!!)
            .hide(mSearch!!)
            .commitAllowingStateLoss()

        mSearch?.onHide()
    }
    fun showWindowList(){
        val dia = WindowDia()
        dia.showAllowingStateLoss(ctx.supportFragmentManager,"window")
    }

    fun showMenu(){
        val dia = MenuDia()
        dia.showAllowingStateLoss(ctx.supportFragmentManager,"menu")
    }

    /**
     * The page change is sent after every window mutation, so the bars and touch binding follow
     * the new current page.
     */
    fun delWindow(position:Int){
        mFrame?.delWindow(position)
        onPageChange()
    }
    fun setCurWindow(position: Int){
        mFrame?.setCurWindow(position)
        onPageChange()
    }
    fun getCurWindowIndex():Int{
        // Returns 0 when there is no frame, as it also would for the first window.
        return mFrame?.nCurDisplayWindow ?: 0
    }


    fun win():WindowFt?{
        return mFrame?.win()
    }
    fun cur():Page?{
        return win()?.cur()
    }

    fun reNavButton(){
        mFrame?.mNav2?.refresh()
        onPageChange()
    }

    fun winList():MutableList<WindowFt>{
        return mFrame?.nWindowList?:ArrayList()
    }
    fun winSize():Int{

        return mFrame?.size()?:0
    }

    /**
     * If there is no current window, the page opens in a new window instead.
     */
    fun addPage(page: Page){
        //将页面添加到当前窗口
        try {
            win()?.let {
                it.addPage(page)
            }?: run {
                addWindow(page)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    fun addWindow(page: Page){
        mFrame?.createWindow(page)
    }

    fun goForward(){
        win()?.goForward()
    }
    /**
     * The current window handles Back first while it still has history. Otherwise, when isWakeUP
     * is set and only one window is open, the activity closes; in every other case the frame's
     * delWindow is called with -1.
     */
    fun goBack(){
        win()?.let {
            if(it.goBack()){
                return
            }
        }
        if(this.isWakeUP && winSize()==1){
            ctx.finish()
        }else{
            delWindow(-1)
        }
    }

    fun goBack2Del(){
        goBack()
    }

    fun goHome(){
        // Skips adding a home page when the current page is already at homeUrl, so repeated
        // presses do not stack home pages.
        if(cur()?.PAGE_URL != AppInfo.homeUrl) {
            addPage(PageUtils.getHomePage())
        }
    }
    fun reload(){
        cur()?.onReload()
    }

    fun getDataFromBrowser(intent: Intent?):Boolean{
        if(intent==null){
            return false
        }
        if (intent?.data != null) {
            val uri = intent.data
            //通过外部应用打开
            uri?.let {
                val scheme: String? = uri.scheme
                val host: String? = uri.host
                val path: String? = uri.path
                when(scheme) {
                    "m","http","https" -> {
                        Manager.loadUrl(uri.toString())
                        return true
                    }
                    "file","content" -> {
                        // If no extension can be taken from the path, nothing is opened. Content
                        // URIs are first copied to the cache, and file paths have
                        // "/external_files" removed.
                        val type = UUrl.getFileExt(path)
                        type?.let {
                            openFile( type,if (scheme == "content") contentToFile(uri, path) else path!!.replace("/external_files",""))
                        }
                    }
                    else -> {
                        App.log("path", path, host, scheme, uri.toString())
                        ctx.intent = null
                    }
                }
            }
        }else{
            val queryText = intent.getStringExtra(SearchManager.QUERY)
            if (queryText != null) {
                val url = AppInfo.defaultSearchEngine
                Manager.search(url, queryText!!)
            }
        }
        return false
    }

    /**
     * Copies the stream into cacheDir under the last name segment of path, or "file" when path is
     * null. A file with the same name is overwritten. Copy errors are printed, and the cache path
     * is still returned.
     */
    private fun contentToFile(uri: Uri, path: String?): String {
        val file = File(ctx.cacheDir, File(path ?: "file").name)
        try {
            ctx.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file.path
    }

    /**
     * Reads the whole file as a string before choosing what to do, and shows a not-found message
     * when the read gives null. js files are loaded through an m:script URL, mtxt and mqz contents
     * are installed as extensions, and any other type is loaded as a URL.
     */
    fun openFile(type:String?, path:String){
        val data = UFile.getFile2String(path)
        if(data==null){
            DiaUtils.text(App.getString(R.string.找不到文件))
            return
        }
        when(type){
            "js" -> {
                Manager.loadUrl("m:script?file=$path")
            }
            "mtxt","mqz"->{
                ExtendUtils.install(data)
            }
            else -> {
                Manager.loadUrl(path)
            }
        }
    }

}
