/*
 * Hosts the browser's two top-level fragments, a FrameFt holding the tab windows and a SearchFt,
 * in one container, and shows one of them while hiding the other. It sends incoming intents
 * (links, local files, search queries) to Manager or ExtendUtils, and it decides what the back key
 * and tab closing do. onCreate fills AppInfo with screen sizes and storage paths, runs the version
 * migration, then creates the fragments or restores them after recreation. The frame's onReady
 * callback then handles the launch intent, restores the saved window record or opens the home
 * page. Touch events drive the bottom bar offset kept in NavOffsetHelper, and onStart runs
 * one-time startup work guarded by startupPending.
 */
package cn.wellalix.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.AppVersionManager
import cn.wellalix.config.item.WindowDataItem
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.config.sql.QmCatalogSql
import cn.wellalix.config.sql.old.EngineSql
import cn.wellalix.config.sql.old.QzSortSql
import cn.nr19.u.event.OnTouchType
import cn.wellalix.frame.FrameFt
import cn.wellalix.frame.SearchFt
import cn.wellalix.frame.WindowFt
import cn.wellalix.page.Page
import cn.wellalix.page.local.LocalPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.DownloadUtils
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.FloatPlayerUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.ScriptUtils
import cn.wellalix.utils.ad.AdManager
import cn.nr19.mbrowser.R

import com.blankj.utilcode.util.GsonUtils
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import app.touch.NavOffsetHelper
import app.ad.filter.AdFilterManager
import app.ui.span.BrowserLinkSpan
import app.ui.span.LinkClickListener
import app.ui.AppUtils2
import app.ui.FileUtils
import app.ui.StringUtils
import app.ui.UrlParser
import app.ui.AppUtils2 as CommonUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileReader
import java.util.Scanner

import kotlin.math.abs

import org.litepal.LitePal

import unnamed.ExitDialogClickListener

/**
 * The activity passes itself as the click listener to every BrowserLinkSpan built for the welcome
 * dialog in onStart.
 */
class BrowserActivity : AppCompatActivity(), LinkClickListener {

    /**
     * Null until onCreate creates or restores it. Most methods do nothing when it is null, but
     * hideSearch, showSearch and onKeyDown use !! and so must only run after onCreate.
     */
    var frame: FrameFt? = null
    /**
     * Set in onCreate next to frame; it is added to the same container, hidden, under the tag
     * "search".
     */
    var search: SearchFt? = null

    /**
     * Holds the result of handleIntent for the launch intent, set in frame.onReady. When it is
     * true and only one tab is open, handleBack finishes the activity instead of closing the tab.
     */
    var intentHandled = false
    /**
     * Set to true on the first onStart so the startup block there runs only once per activity
     * instance. onCreate resets it to false only when it builds fresh fragments.
     */
    var startupPending = false
    /**
     * Time in milliseconds of the last back press that showed a toast. onKeyDown compares it with
     * the current time: within 1000 ms a second press closes a tab, and within 700 ms it exits.
     */
    var lastBackPressTime = 0L
    /**
     * One-shot handler for activity results whose request code is not 11. onActivityResult calls
     * it once and then clears it.
     */
    var activityResultCallback: ((Int, Int, Intent?) -> Unit)? = null

    //当前Activity
    var activity: BrowserActivity = this

    /**
     * 不展示，直接添加页面对象到窗体
     */
    fun addPage(page: Page) {

        //如果窗体为空则直接返回
        val frame = frame ?: return

        // Any exception from adding or saving is printed and swallowed, so on failure the page is
        // simply not added.
        try {
            //获取当前窗体
            val currentWindow = frame.currentWindow
            //如果当前窗体不为空则添加到当前窗体
            if (currentWindow != null) {
                // The page joins the current window without switching to it; the windows are saved
                // 1.5 s later.
                currentWindow.addPage(page)
                //延迟执行窗体的后续处理
                App.runDelayed(1500, frame::saveWindows)
            } else {
                //创建窗体、但不展示
                frame.createWindow(page, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 展示页面对象，创建新的窗体
     */
    fun showPage(page: Page, homePage: Boolean = false) {
        // Does nothing while frame is null. homePage goes straight through as createWindow's
        // second argument, the same argument that addPage sets to false.
        frame?.createWindow(page, homePage)
    }

    /**
     * 获取当前显示的page
     */
    fun getCurrentPage(): Page? {
        // Null when there is no frame or no current window.
        return getCurrentWindow()?.getCurrentPage()
    }

    /**
     * 关闭当前tab
     * @property index tab索引
     */
    fun closeTab(index: Int) {

        // Local copy so the null check holds for the rest of the method.
        val frame = frame

        if (frame != null) {
            //获取当前索引
            var mindex = index

            // -1 stands for the tab now shown; handleBack and onKeyDown close tabs this way.
            if (mindex == -1) {

                mindex = frame.curIndex
            }

            //mindex索引在可操作范围内
            if (mindex >= 0 && mindex < frame.windows.size) {

                //获取当前窗体的事务
                val fragmentTransaction = frame.childFragmentManager.beginTransaction()
                //待删除的窗体ui
                val window = frame.windows[mindex]

                //从事务中移除窗体
                fragmentTransaction.remove(window)

                //提交事务
                fragmentTransaction.commit()

                //在索引集合中删除
                frame.windows.removeAt(mindex)
                // Removing the last window never leaves the frame empty: a new window opens the
                // home URL, as a LocalPage for an "m:" address and as a WebPage otherwise.
                if (frame.windows.size == 0) {//如果删除后，窗体集合为空，则重建数据
                    //创建新的page
                    //获取首页地址
                    val homeUrl = AppInfo.homeUrl

                    // Same home page choice as in onCreate's onReady callback.
                    val page: Page = if (homeUrl.startsWith("m:")) {
                        //打开本地页面
                        LocalPage.createWithUrl(homeUrl)
                    } else {
                        //打开web页面
                        WebPage.newItem(homeUrl, "", 0, "")
                    }
                    //开始正常流程。createPage
                    frame.createWindow(page, false)
                } else {
                    // Picks the window to show after removal. With windows [A,B,C,D] and curIndex
                    // 2 (C), closing 0 leaves [B,C,D] and selects 1, which is still C. Closing 2
                    // leaves [A,B,D] and selects 2 (D). Closing 3 while 3 is current leaves
                    // [A,B,C]; because 3 >= size 3, index 2 is selected.
                    val curIndex = frame.curIndex
                    // curIndex is read after removeAt; the branches below assume it still holds
                    // the index from before the removal.
                    if (mindex <= curIndex) {
                        // Removing a window before the current one shifts the current one down by
                        // one position.
                        if (mindex < curIndex) {//索引显示是根据set集合排序。所以当%index 小于 %curIndex的时候，curIndex需要-1
                            // Example: curIndex 3, closing index 1, so index 2 is selected, which
                            // is the same window as before.
                            frame.selectWindow(curIndex - 1)
                        } else {
                            //要删除的索引 == 当前索引
                            //如果要删除的索引大于或等于资源索引的总数，则显示索引-1，
                            frame.selectWindow(if (mindex >= frame.windows.size) mindex - 1 else mindex)
                        }
                    } else {
                        // A window after the current one was removed, so the current index is
                        // still valid.
                        frame.selectWindow(curIndex)
                    }
                }
            }
        }

        // Runs even when frame was null or the index was out of range.
        updateHomeState()
    }

    /**
     * 处理http 协议信息
     * @return Boolean 返回 true 表示Intent已处理；
     */
    fun handleIntent(intent: Intent?): Boolean {

        // Only the m, http and https branch returns true. Every other path returns false,
        // including a file that was opened and a query that was searched.
        val extendUtils = ExtendUtils
        val manager = Manager

        //判断传递过来的是空
        if (intent != null && intent.data != null) {
            // The scheme decides the branch; the path is used only for file and content intents,
            // and the host only in the log call.
            val scheme = intent.data?.scheme
            val host = intent.data?.host
            val path = intent.data?.path

            when (scheme) {
                "m", "http", "https" -> {
                    // The whole URI string is passed on, including its query and fragment.
                    val openUrl = intent.data.toString()
                    //如果传递过来的是一个链接、
                    if (tabCount == 1) {
                        //获取当前page
                        val page = getCurrentPage()
                        //判断为首页
                        if (page?.PAGE_URL == AppInfo.homeUrl) {
                            //首页打开相应连接
                            manager.loadUrl(openUrl)
                            // With exactly one tab that shows AppInfo.homeUrl, the link loads in
                            // that tab; in every other case it goes to loadRefererWindow below.
                            return true
                        }
                    }
                    // Opened with an empty referer string and false as the third argument.
                    manager.loadRefererWindow(openUrl, "", false)
                    return true
                }

                "file", "content" -> {
                    //如果传递过来的是一个文件
                    // 根据后缀判断

                    val extension = UrlParser.getExtension(path)
                    // Without an extension the file type cannot be chosen, so nothing is opened.
                    if (extension == null) {
                        return false
                    } else {
                        // From Android 10 (API 29) on, the file is read through the content
                        // resolver's file descriptor instead of by path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                            // The "\\A" delimiter makes next() return the whole stream as one
                            // token. Only FileNotFoundException is caught here; it shows the
                            // not-found message and returns false.
                            val text = try {
                                val descriptor =
                                    activity.contentResolver.openFileDescriptor(intent.data!!, "r")!!
                                // use closes the descriptor and the scanner once the text has been
                                // read.
                                descriptor.use {
                                    Scanner(BufferedReader(FileReader(descriptor.fileDescriptor))).use { scanner ->
                                        scanner.useDelimiter("\\A")
                                            .next()
                                    }
                                }
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                                DiaUtils.showMessage(App.getStringRes(R.string.找不到文件))
                                return false
                            }

                            // mqz and mtxt text is installed as a catalog. For js, a content URI
                            // is first copied to the cache by contentToFile, because the script
                            // page takes a file path.
                            when (extension) {
                                "mqz", "mtxt" -> {
                                    //MCatalog
                                    extendUtils.installValue(text)
                                }

                                "js" -> {
                                    manager.loadUrl("m:script?file=${if (scheme == "content") contentToFile(intent.data!!, path) else path}")
                                }

                                else -> {
                                    // On this branch other extensions are only logged and the file
                                    // is not opened.
                                    App.log("无法使用该文件")
                                }
                            }

                        } else {
                            // Below Android 10 the file is read by path. Content URIs are copied
                            // to the cache, and "/external_files" is removed from file paths, so
                            // "/external_files/Download/a.js" becomes "/Download/a.js".
                            val newPath = if (scheme == "content") contentToFile(intent.data!!, path) else path!!.replace("/external_files", "")

                            // A failing existence check is ignored, and the file then counts as
                            // missing.
                            var exists = false
                            try {
                                exists = File(newPath).exists()
                            } catch (e: Exception) {
                            }

                            //读取文件内容
                            val text = if (exists) {
                                try {
                                    val file = File(newPath)
                                    FileInputStream(file).use { fis ->
                                        val buffer = fis.readBytes()
                                        String(buffer, charset("UTF-8"))
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    null
                                }
                            } else {
                                null
                            }

                            // A missing or unreadable file shows the not-found message and returns
                            // false.
                            if (text == null) {
                                DiaUtils.showMessage(App.getStringRes(R.string.找不到文件))
                                return false
                            }

                            // Unlike the Android 10 branch, any other extension is loaded as a URL
                            // built from the path.
                            when (extension) {
                                "mqz", "mtxt" -> {
                                    //M目录
                                    extendUtils.installValue(text)
                                }

                                "js" -> {
                                    // The script page receives the path as it is, without URL
                                    // encoding.
                                    manager.loadUrl("m:script?file=$newPath")
                                }

                                else -> {
                                    manager.loadUrl(newPath)
                                }
                            }
                        }
                    }
                }

                else -> {
                    // An unknown scheme is only logged. The activity's own stored intent is then
                    // cleared, whichever intent was passed in.
                    App.log("path", path, host, scheme, intent.data.toString())
                    activity.intent = null
                }
            }
        } else if (intent != null && intent.getStringExtra("query") != null) {
            // Handles an intent without data but with a "query" extra, searching with the default
            // engine.
            manager.search(AppInfo.defaultSearchEngine, intent.getStringExtra("query")!!)
        }
        // Reached by the file branches, the unknown-scheme branch, the query search and a null or
        // empty intent.
        return false
    }

    /**
     * A content link's path is the provider's own, not a file path, so its content is copied to a
     * file of the same name in the cache directory, whose path is returned.
     */
    private fun contentToFile(uri: Uri, path: String?): String {
        // A null path gives the name "file". An existing cache file with that name is overwritten.
        // A copy failure is only printed, and the path is returned anyway, so the file may be
        // partial or may not exist. If the resolver gives no stream, nothing is written.
        val file = File(activity.cacheDir, File(path ?: "file").name)
        try {
            activity.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file.path
    }

    /**
     * 处理回退键
     */
    fun handleBack() {

        // The current window gets the first chance to handle back, for example by going back in
        // its history.
        if (getCurrentWindow() != null) {
            //判断目前焦点所在的Window是否能返回
            if (getCurrentWindow()!!.handleBack()) {
                return
            }
        }
        //如果是一个新的Activity 并且 窗体数量 = 1
        if (intentHandled && tabCount == 1) {
            //直接关闭当前 Activity
            activity.finish()
        } else {
            //当前焦点的窗体不能向后返回。则关闭窗体
            closeTab(-1)
        }
    }

    /**
     * 隐藏搜索界面
     */
    fun hideSearch() {

        // Needs frame and search set, so it must run after onCreate.
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

        fragmentTransaction.show(frame!!)
        fragmentTransaction.hide(search!!)

        fragmentTransaction.commit()

        // Clears the keyword and calls toggleKeyboard with true, where showSearch passes false.
        search?.let {
            it.tdKeyword.setText(null)
            AppUtils2.toggleKeyboard(it.requireBrowser(), it.tdKeyword, true)
        }

    }

    /**
     * 更新首页状态
     */
    fun updateHomeState() {

        // Any exception here is swallowed without logging.
        try {
            // showCurrentPage's result is the page the bottom bar check below uses; if it is null,
            // nothing else runs.
            frame?.let { window ->
                window.showCurrentPage()?.also { currentPage ->
                    //检测底栏是否存在机会显示和隐藏
                    if (NavOffsetHelper.maxOffset != 0) {
                        // The bar is forced visible when it is fixed in the settings or when the
                        // page is "m:home". This is checked only while maxOffset is not 0.
                        NavOffsetHelper.navVisible =
                            AppInfo.fixedNavigation || currentPage.PAGE_URL == "m:home"
                        // Resetting offset to 0 and applying it brings a partly hidden bar fully
                        // back into view.
                        if (NavOffsetHelper.navVisible) {
                            NavOffsetHelper.offset = 0
                            NavOffsetHelper.applyOffset()
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 重新加载当前页面
     */
    fun reloadPage() {
        // Does nothing when there is no current page.
        getCurrentPage()?.onReload()
    }

    /**
     * 切换主题模式
     *
     * 浅色、夜间、跟随系统
     */
    fun toggleOrientation() {
        // Maps AppInfo.nightMode to the AppCompat night mode: 0 follows the system and leaves
        // isDarkTheme unchanged, 1 forces night, and any other value forces light.
        when (AppInfo.nightMode) {
            0 -> {
                //跟随系统
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }

            1 -> {
                //夜间模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                AppInfo.isDarkTheme = true
            }

            else -> {
                //浅色模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                AppInfo.isDarkTheme = false
            }
        }
    }


    /**
     * 打开搜索界面
     * @param showType 要展示哪种ui model
     * @param content 搜索的内容
     * @param loading 是否刷新
     */
    fun showSearch(showType: Int, content: String, loading: Boolean) {

        // The opposite of hideSearch; needs frame and search set.
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

        fragmentTransaction.hide(frame!!)
        fragmentTransaction.show(search!!)

        fragmentTransaction.commit()

        search?.let {
            // The keyword is set after the engine, and the keyboard is toggled with false.
            it.setSelectedEngine(showType, loading, false)
            it.tdKeyword.setText(content)
            AppUtils2.toggleKeyboard(it.requireBrowser(), it.tdKeyword, false)

            // With content the caret moves to its end and the button reads "search"; with empty
            // content the button reads "cancel".
            if (!CommonUtils.isEmpty(content)) {
                it.tdKeyword.setSelection(content.length)
                it.btnSend.text = App.getStringRes(R.string.search)
            } else {
                it.btnSend.text = App.getStringRes(R.string.cancel)
            }

            // While loading, the view pager goes to page 2 and the Qm engine list scrolls to its
            // selection. Otherwise the plain engine list scrolls only when showType is not 0.
            if (loading) {
                it.tipsViewPager.currentItem = 2
                it.listEngineQm.run {
                    scrollToItem(curSelect)
                }
            } else if (showType != 0) {
                it.listEngine.run {
                    scrollToItem(curSelect)
                }
            }
        }
    }

    /**
     * 获取当前显示的窗体
     */
    fun getCurrentWindow(): WindowFt? {

        // Null when frame is null or has no window.
        return frame?.currentWindow
    }

    /**
     * 获取当前窗体的数量
     */
    val tabCount: Int
        get() = frame?.windows?.size ?: 0


    /**
     * Sees every touch before the views do, so it can move the bottom bar. It always passes the
     * event on to super; only a null event returns false.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        if (ev == null) return false
        else when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                //触摸事件开始
                NavOffsetHelper.apply {

                    // The start of the gesture; touchY is moved again once the gesture is found to
                    // be vertical.
                    touchX = ev.rawX
                    touchY = ev.rawY

                    // Turns the bar visible when the touch starts within maxOffset pixels of
                    // statusBarMode, which onCreate sets to the usable screen height. Example:
                    // statusBarMode 2200 and maxOffset 150 means a touch below rawY 2050. It stays
                    // true until something else resets it, such as updateHomeState.
                    navVisible =
                        navVisible || touchY > AppInfo.statusBarMode - maxOffset

                    //当前的手势后续判断为N(nothing)
                    touchType = OnTouchType.N
                    // touchDelta tracks the Y of the last handled event, so every move adds only
                    // its own step.
                    touchDelta = ev.rawY
                }
            }

            // Moves are handled only while the bar is not forced visible.
            MotionEvent.ACTION_MOVE -> {

                //触摸进行
                NavOffsetHelper.apply {

                    //底栏处于显示状态时不处理
                    if (!navVisible) {
                        when {
                            //判断当前触摸事件未进行判断
                            touchType == OnTouchType.N -> {
                                // A gesture is classed once it moves more than 15 px. Vertical
                                // movement is checked first, so a diagonal move counts as toUp in
                                // either vertical direction. toLeft gets no further handling here.
                                if (abs(ev.rawY - touchY) > 15) {
                                    touchType = OnTouchType.toUp
                                    touchY = ev.rawY
                                } else if (abs(ev.rawX - touchX) > 15) {
                                    touchType = OnTouchType.toLeft
                                }
                            }
                            //判断事件是向上滑动
                            touchType == OnTouchType.toUp -> {

                                // Positive when the finger moves up. Example: touchDelta 1000 and
                                // rawY 980 give 20, so the bar slides 20 px further out; moving
                                // down gives a negative step.
                                val deltaY = (touchDelta - ev.rawY).toInt()

                                //判断是否开启固定底栏
                                if (!AppInfo.fixedNavigation) {

                                    offset += deltaY

                                    //超过底栏的最大幅度
                                    when {

                                        // Keeps offset between 0 and maxOffset. Example: maxOffset
                                        // 150, offset 140 and step 20 give 160, which is clamped
                                        // to 150.
                                        offset < 0 -> offset = 0

                                        offset > maxOffset -> {
                                            offset = maxOffset
                                        }
                                    }

                                    //执行底部navBar 的高度偏移
                                    navView?.let {
                                        // Assumes the bar sits in a RelativeLayout; a negative
                                        // bottom margin pushes it below the screen edge.
                                        val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
                                        // Layout params are reassigned only when the margin
                                        // changes, which avoids a layout pass on every move.
                                        if (layoutParams.bottomMargin != -offset) {
                                            layoutParams.bottomMargin = -offset
                                            it.layoutParams = layoutParams
                                        }
                                    }
                                }
                            }

                        }
                        // Updated only while the bar is not forced visible.
                        touchDelta = ev.rawY
                    }
                }
            }
            else -> {
                //触摸事件结束
                NavOffsetHelper.applyOffset()
                // Up, cancel and any other action finish the gesture: the offset is applied and
                // touchDelta moves to the last Y.
                NavOffsetHelper.touchDelta = ev.rawY
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * The order matters: AppInfo sizes and paths are set before the version migration and before
     * the fragments that read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //设置根布局
        setContentView(R.layout.browser_start)


        // Runs before any UI is created.
        AppInfo.refreshDarkFlag()

        // Registers this instance as the browser activity and the current activity in App.
        App.browserActivity = this
        App.currentActivity = this

        //屏幕尺寸
        val ctx = activity
        // Screen width comes from CommonUtils.
        AppInfo.screenWidth = CommonUtils.getScreenWidth()
        // Looks up the window service by its string name.
        val windowManager = CommonUtils.getContext().getSystemService("window") as WindowManager?
        AppInfo.statusBarMode = if (windowManager == null) {
            -1
        } else {
            // statusBarMode holds the display height in pixels from getSize, or -1 when there is
            // no window manager.
            val point = Point()
            windowManager.defaultDisplay.getSize(point)
            point.y
        }
        // The status bar height is read from ImmersionBar.
        AppInfo.statusBarHeight = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(ctx)
        val sdkInt = Build.VERSION.SDK_INT
        // On API 30 and above the navigation bar height is stored as 0 and statusBarMode is left
        // as it is. Below that, the height is subtracted: 2340 with a 130 px bar gives 2210.
        if (sdkInt >= 30) {
            AppInfo.navigationBarHeight = 0
        } else {
            AppInfo.navigationBarHeight = com.gyf.immersionbar.ImmersionBar.getNavigationBarHeight(ctx)
            AppInfo.statusBarMode -= AppInfo.navigationBarHeight
        }

        //应用内部目录
        AppInfo.filesPath = ctx.filesDir.toString() + "/"
        // This value is replaced later in onCreate by a path under external files.
        AppInfo.extensionsPath = AppInfo.filesPath + "extesions/"
        AppInfo.adblockPath = AppInfo.filesPath + "adblock/"
        // Missing directories are created; a failed mkdirs is not checked.
        val adblockDir = File(AppInfo.adblockPath)
        if (!adblockDir.exists()) {
            adblockDir.mkdirs()
        }
        // The qm directory is also under internal storage.
        AppInfo.qmPath = AppInfo.filesPath + "qm/"
        val qmDir = File(AppInfo.qmPath)
        if (!qmDir.exists()) {
            qmDir.mkdirs()
        }

        //外部存储目录
        AppInfo.externalFilesPath = ctx.getExternalFilesDir(null)!!.path + "/"
        AppInfo.scriptPath = AppInfo.externalFilesPath + "script/"
        val scriptDir = File(AppInfo.scriptPath)
        if (!scriptDir.exists()) {
            scriptDir.mkdirs()
        }
        // Falls back to "sdcard" when the path is empty; the script migration below uses the same
        // fallback.
        AppInfo.sdcardPath = Environment.getExternalStorageDirectory().absolutePath
        if (CommonUtils.isEmpty(AppInfo.sdcardPath)) {
            AppInfo.sdcardPath = "sdcard"
        }

        //下载目录
        val downloadsPath = if ("mounted" == Environment.getExternalStorageState()) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.absolutePath ?: ""
        } else {
            ""
        }
        // downloadPath starts equal to the default.
        AppInfo.defaultDownloadPath = downloadsPath + "/mbrowser/"
        AppInfo.downloadPath = AppInfo.defaultDownloadPath

        //缓存目录
        AppInfo.cachePath = ctx.cacheDir.absolutePath + "/"
        // The tmp directory is removed again by clearCache.
        AppInfo.pendingTmpPath = AppInfo.cachePath + "tmp/"
        val tmpDir = File(AppInfo.pendingTmpPath)
        if (!tmpDir.exists()) {
            tmpDir.mkdirs()
        }
        // The final extensionsPath is under external files.
        AppInfo.extensionsPath = AppInfo.externalFilesPath + "extesions/"

        //多进程时为 WebView 设置独立的数据目录
        if (sdkInt >= 28) {
            var processName: String? = null
            val activityManager = ctx.getSystemService("activity") as ActivityManager
            // Finds this process's name by matching its pid.
            for (info in activityManager.runningAppProcesses) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName
                    break
                }
            }
            if (ctx.packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        //统计初始化
        val deviceInfo = Build.BRAND + " " + Build.MODEL + " -- " + Build.VERSION.RELEASE
        // Analytics is set up with the key and sign from resources and the device brand, model and
        // release as the last argument.
        UMConfigure.init(
            ctx, ctx.getString(R.string.umkey),
            ctx.getString(R.string.sign), 1, deviceInfo
        )
        // Logging is disabled after init.
        UMConfigure.setLogEnabled(false)

        //版本升级处理
        val versionManager = AppVersionManager
        val fileUtils = FileUtils
        // The last run's version code is read from the "version" preferences; when reading fails
        // the key is removed and 0 is used.
        var lastVersion = try {
            App.context.getSharedPreferences("version", Context.MODE_PRIVATE).getInt("mbrowser_version", 0)
        } catch (e: Exception) {
            App.context.getSharedPreferences("version", Context.MODE_PRIVATE).edit().remove("mbrowser_version")
            0
        }
        // 0 also checks the value stored through CommonUtils.
        if (lastVersion == 0) {
            lastVersion = CommonUtils.getInt("mbrowser_version", 0)
        }
        // Requested with flag 1; any Exception or NoSuchMethodError gives 0.
        val versionCode = try {
            packageManager.getPackageInfo(packageName, 1).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            0
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
            0
        }
        run check@{
            // The migration runs only when the stored code differs from the installed one.
            if (lastVersion != versionCode) {
                // The version code is read again in the same way.
                val newVersionCode = try {
                    packageManager.getPackageInfo(packageName, 1).versionCode
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                } catch (e: NoSuchMethodError) {
                    e.printStackTrace()
                    0
                }
                // The new code is stored first, so later steps see it even if they fail.
                try {
                    val editor = App.context.getSharedPreferences("version", Context.MODE_PRIVATE).edit()
                    editor.putInt("mbrowser_version", newVersionCode)
                    editor.apply()
                } catch (e: Exception) {
                    App.context.getSharedPreferences("version", Context.MODE_PRIVATE).edit().remove("mbrowser_version")
                }
                // 0 counts as a first install: catalogs, settings, bookmarks and engines are
                // created and updateTime is recorded.
                if (lastVersion == 0) {
                    //首次安装
                    versionManager.initCatalogs()
                    versionManager.initSettings()
                    versionManager.initBookmarks()
                    versionManager.initEngines()
                    CommonUtils.put("updateTime", System.currentTimeMillis().toString())
                    AppInfo.engineSogou =
                        "https://wap.sogou.com/web/sl?bid=sogou-mobb-SOGOU_BID&keyword=#KEY#"
                            .replace("SOGOU_BID", "SOGOU_BID_ALT")
                    CommonUtils.put("engineSogou", AppInfo.engineSogou)
                    CommonUtils.put(
                        "engineSogou",
                        "https://wap.sogou.com/web/sl?bid=sogou-mobb-SOGOU_BID&keyword=#KEY#"
                    )
                } else {
                    // Below 100 a full migration runs: engines are upgraded in position order, and
                    // each old QzSortSql category becomes a QmCatalogSql unless that name already
                    // exists, so repeated runs make no duplicates.
                    if (lastVersion < 100) {
                        versionManager.initSettings()
                        versionManager.initEngines()
                        for (sql in LitePal.order("position asc").find(EngineSql::class.java)) {
                            versionManager.upEngine(sql)
                        }
                        versionManager.upOld(lastVersion)
                        versionManager.initBookmarks()
                        versionManager.initCatalogs()
                        for (sql in LitePal.findAll(QzSortSql::class.java)) {
                            if (LitePal.where("name=?", sql.name).findFirst(QmCatalogSql::class.java) == null) {
                                QmCatalogSql(sql.name).save()
                            }
                        }
                        versionManager.up1XQm()
                        CommonUtils.put("menuList", "")
                    } else if (lastVersion == 100) {
                        versionManager.upOld(lastVersion)
                        versionManager.updateSogouEngine()
                    } else if (lastVersion < 102) {
                        versionManager.updateSogouEngine()
                    }
                    // Applies to any version below 116, together with the branches above. Scripts
                    // in the old sdcard directory are copied to scriptPath, and failures are only
                    // printed.
                    if (lastVersion < 116) {
                        //迁移旧目录中的脚本
                        try {
                            val sdcard = if (!CommonUtils.isEmpty(AppInfo.sdcardPath)) AppInfo.sdcardPath else "sdcard"
                            if (fileUtils.exists(sdcard)) {
                                val oldDir = "$sdcard/M浏览器/"
                                if (fileUtils.exists(oldDir + "脚本")) {
                                    fileUtils.copyDir(oldDir + "脚本", AppInfo.scriptPath)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // A stored menu list that contains "书架" is reset to empty.
                    val menuList = CommonUtils.getString("menuList", "")
                    if (menuList.contains("书架")) {
                        CommonUtils.put("menuList", "")
                    }
                }
                // The "version" file in internal storage is deleted on every version change.
                fileUtils.deleteFile(AppInfo.filesPath + "version")
            }
        }
        // Runs on every onCreate, whether or not the version changed.
        versionManager.checkUpdate(false)

        // No fragments means a fresh start. After recreation the fragments already exist and are
        // found by their tags "search" and "main".
        if (supportFragmentManager.fragments.size == 0) {
            //状态栏与导航栏样式
            val isLightBack = CommonUtils.isLightColor(App.getColorRes(R.color.back))
            startupPending = false
            val bar = com.gyf.immersionbar.ImmersionBar.with(this)
            bar.statusBarDarkFont(isLightBack, 0.2f)
            bar.navigationBarDarkIcon(isLightBack, 0.2f)
            bar.fitsSystemWindows(false)
            bar.statusBarColorInt(App.getColorRes(R.color.back))
            bar.init()

            frame = FrameFt()
            // Runs once the frame is ready. The launch intent goes first. Only when it was not
            // handled and no window exists does the frame load the saved window record, which
            // needs autoCloseSearchTips on. The home page opens only when there is no usable
            // record.
            frame!!.onReady = ready@{
                intentHandled = handleIntent(intent)
                if (!intentHandled && getCurrentWindow() == null) {
                    if (AppInfo.autoCloseSearchTips) {
                        //读取上次关闭时的窗口记录
                        val item: WindowDataItem? = try {
                            val json = CommonUtils.getString("curLoadData", "")
                            val record = GsonUtils.fromJson(json, WindowDataItem::class.java)
                            if (record.data.size == 0) null else record
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        // Needs at least one group with at least one entry.
                        if (item != null && item.data.size > 0 && item.data[0].size > 0) {
                            frame?.ininLoadRecord(item)
                            return@ready
                        }
                    }
                    //打开首页
                    val page: Page = if (AppInfo.homeUrl.startsWith("m:")) {
                        LocalPage.createWithUrl(AppInfo.homeUrl)
                    } else {
                        WebPage.newItem(AppInfo.homeUrl, "", 0, "")
                    }
                    showPage(page)
                }
            }
            // The search fragment is created after onReady is set.
            search = SearchFt()

            // Both fragments go into the same container; search starts hidden.
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.browser, search!!, "search")
            fragmentTransaction.add(R.id.browser, frame!!, "main")
            fragmentTransaction.hide(search!!)
            fragmentTransaction.show(frame!!)
            fragmentTransaction.commit()
        } else {
            //界面重建时恢复已有的 Fragment
            search = supportFragmentManager.findFragmentByTag("search") as SearchFt
            frame = supportFragmentManager.findFragmentByTag("main") as FrameFt

            // Recreation always returns to the frame with search hidden.
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.hide(search!!)
            fragmentTransaction.show(frame!!)
            fragmentTransaction.commit()
        }

        //启动清理任务
        clearCache()
    }

    /**
     * Download records in state 1 or 6 are saved with state 5. The current task is paused or
     * cancelled, and the global reference is cleared.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 下载时杀死进程
        LitePal.where("STATE=1 OR STATE = 6")
            .find(DownloadSql::class.java)
            .forEach {
                // Each record is changed and saved in turn.
                it.apply {
                    state = 5
                    save()
                }
            }
        //获取当前的下载任务对象
        val item = DownloadUtils.currentTask
        // An m3u8 task is paused, while a plain download task is cancelled.
        item?.m3u8Task?.pause()

        item?.downloadTask?.cancel()
        //执行下载任务结束
        DownloadUtils.currentTask = null
    }


    /**
     * Back is handled in this order: collapsed floating player, visible search, fullscreen view,
     * the page's own onBack, no window (finish), window history. Then, with several tabs, a second
     * press within 1000 ms closes the tab; on the last tab, a second press within 700 ms exits.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //悬浮播放器
            if (FloatPlayerUtils.floatView?.isCollapsed() == true) {
                // A collapsed player is shown again instead of going back.
                FloatPlayerUtils.show()
                return true
            }
            // 搜索界面
            if (search!!.isVisible) {
                hideSearch()
                return true
            }
            //全屏状态
            if (Manager.fullscreenView != null) {
                try {
                    // Closing fullscreen can throw; the error is printed and back is still
                    // consumed.
                    Manager.closeFullScreen()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            // The page may consume back itself.
            if (getCurrentPage()?.onBack() == true) {
                return true
            }
            if (getCurrentWindow() == null) {
                finish()
                return true
            }
            // The window goes back inside its own history.
            if (getCurrentWindow()!!.canGoBack()) {
                getCurrentWindow()!!.handleBack()
                return true
            }
            if (tabCount > 1) {
                // The first press shows a toast and records the time; a second press within 1000
                // ms closes the current tab without updating the time.
                if (lastBackPressTime + 1000 < System.currentTimeMillis()) {
                    App.toast("再点击一次关闭本标签")
                    lastBackPressTime = System.currentTimeMillis()
                } else {
                    closeTab(-1)
                }
                return true
            }
            // Example: a press at t=0 shows the toast, and a press at t=600 finishes. A press at
            // t=800 would show the toast again, because the time is reset on every press here.
            if (lastBackPressTime + 700 < System.currentTimeMillis()) {

                App.toast(
                    App.getStringRes(R.string.tips_click2exit)
                )
            } else {
                finish()
            }
            lastBackPressTime = System.currentTimeMillis()
            return true
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The result of handleIntent is not stored, so intentHandled keeps its launch value.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Resuming makes this the current activity again.
        App.currentActivity = this
    }

    override fun onPause() {
        super.onPause()
        // Pairs with MobclickAgent.onResume in onStart.
        MobclickAgent.onPause(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The AppCompat delegate also writes its state into the same bundle.
        delegate.onSaveInstanceState(outState)
    }

    /**
     * The download parallel limit is set on every start; the rest runs only once per instance.
     */
    override fun onStart() {
        super.onStart()

        //下载线程初始化
        DownloadDispatcher.setMaxParallelRunningCount(5)

        // Called on every start, before the startupPending check.
        MobclickAgent.onResume(this)
        if (startupPending) {
            return
        }
        startupPending = true
        // 下载时杀死进程
        LitePal.where("state=1").find(DownloadSql::class.java)
            .forEach { item -> item.state = 5; item.save() }
        // Runs through App on the current activity.
        App.runOnCurrentActivity {
            // The X5 web engine is initialised when webviewCore is 1 or videoPlayMode is 2.
            if (AppInfo.webviewCore == 1 || AppInfo.videoPlayMode == 2) {
                AppUtils.ininX5Web(activity) { }
            }
            // Scripts are loaded before the ad filter files are cleared.
            ScriptUtils.loadScripts()
            //清空广告过滤规则
            val writeLock = AdFilterManager.writeLock
            try {
                writeLock.lock()
                AdFilterManager.files.clear()
            } finally {
                writeLock.unlock()
            }
            // Ad handling starts after the old filter files are cleared.
            AdManager.inin()
            // The dialog appears whenever the "firstOpen" preference is true, which is the
            // default. It cannot be cancelled, so the user must pick a button.
            if (CommonUtils.getBoolean("firstOpen", true)) {
                //首次打开时展示服务协议与隐私条款
                val builder = AlertDialog.Builder(
                    activity,
                    R.style.Translucent_NoTitle
                )
                // The layout is inflated with App.browserActivity as its context.
                val inflate1 = View.inflate(
                    App.browserActivity,
                    R.layout.dialog_welcome,
                    null
                )
                // The dialog background is made transparent after show.
                builder.setView(inflate1)
                builder.setCancelable(false)
                val dialog = builder.create()
                dialog.show()
                dialog.window?.setBackgroundDrawableResource(
                    R.color.transparent
                )
                // The text is HTML with two links whose hrefs are only keys passed on to
                // BrowserLinkSpan.
                var str =
                    StringBuilder("  在您使用")
                        .append(App.getStringRes(R.string.app_name))
                        .append("前，请你务必了解本软件的 ")
                        .append("<a href=\"fuwu\">《服务协议》</a> 以及 <a href=\"yinsi\">《隐私条款》</a> 。")
                        .append("<br/><br/>  点击同意并继续开始使用软件，同时即表示您已阅读并同意以上条款。")
                        .toString()

                val tips = inflate1.findViewById<TextView>(R.id.ttTips)
                // Each URLSpan is replaced by a BrowserLinkSpan with the same range and flags, so
                // a click goes to this activity instead of opening the href as a URL.
                val html = Html.fromHtml(str)
                val spanBuilder = SpannableStringBuilder(html)
                html.getSpans(0, html.length, URLSpan::class.java)
                    .forEach { urlSpan ->
                        spanBuilder.setSpan(
                            BrowserLinkSpan(
                                this@BrowserActivity,
                                urlSpan
                            ),
                            spanBuilder.getSpanStart(urlSpan),
                            spanBuilder.getSpanEnd(urlSpan),
                            spanBuilder.getSpanFlags(urlSpan)
                        )
                        // The original span is removed after the copy is set.
                        spanBuilder.removeSpan(urlSpan)
                    }
                tips.text = spanBuilder
                // Without LinkMovementMethod the spans would not receive clicks.
                inflate1.findViewById<TextView>(R.id.ttTips)
                    .movementMethod = LinkMovementMethod.getInstance()
                // The buttons get ExitDialogClickListener with 0 for "no" and 1 for "yes", each
                // holding the dialog.
                inflate1.findViewById<View>(R.id.btnNo)
                    .setOnClickListener(ExitDialogClickListener(0, dialog))
                inflate1.findViewById<View>(R.id.btnYes)
                    .setOnClickListener(ExitDialogClickListener(1, dialog))
            }
        }

    }

    /**
     * Before finishing, a new WindowDataItem is saved, the floating player exits and the cache
     * cleanup is queued.
     */
    override fun finish() {
        WindowDataItem().save()
        FloatPlayerUtils.exit()

        clearCache()

        super.finish()
    }

    /**
     * 在后台线程清理缓存文件
     */
    private fun clearCache() {
        // Runs on App's single background thread, so it can be queued from both onCreate and
        // finish.
        App.runOnSingleThread2 {
            val fileUtils = FileUtils
            try {
                // The parent of filesDir is the app data directory. If it cannot be found, the
                // empty path is not a directory and the shared preferences step is skipped.
                val parent =
                    File(StringUtils.getLeftOfLast(activity.filesDir.path, "/") ?: "")
                // Only the two tbs shared preferences files are deleted.
                if (parent.isDirectory) {
                    //浏览器核心
                    fileUtils.deleteFile("${parent.path}/shared_prefs/tbs_common_switch.xml")
                    fileUtils.deleteFile("${parent.path}/shared_prefs/tbs_public_settings.xml")
                }
                //删除缓存视频
                fileUtils.deleteFile(activity.getExternalFilesDir("VideoCache"))
                // Entries in the external cache whose name contains "video-cache" are deleted.
                activity.externalCacheDir?.listFiles()?.forEach {
                    if (it != null && it.name.contains("video-cache")) {
                        fileUtils.deleteFile(it)
                    }
                }
                fileUtils.deleteFile(activity.getExternalFilesDir("VideoCache"))
                //删除临时目录
                fileUtils.deleteFile(AppInfo.pendingTmpPath)
                // Glide's disk cache may only be cleared off the main thread.
                com.bumptech.glide.Glide.get(activity).clearDiskCache()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Request 11 carries a scanned code in the "result" extra; any other request goes to
     * activityResultCallback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val manager = Manager
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11) {

            //处理二维码返回
            if (data == null || CommonUtils.isEmptyOrNull(data.getStringExtra("result"))) {
                return
            }

            val code = data.getStringExtra("result") ?: ""
            //判断不是一个 url
            if (!UrlParser.isUrl(code)) {
                //判断是否为 ip 地址
                var isIp = listOf("/", ":", "^", "\\*").none { code.contains(it) } &&
                        Regex("^(\\w+://)?([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,4})?(/.*)*$").matches(code)
                if (isIp) {
                    val ip = StringUtils.findRegex(code, "([0-9]{1,3}\\.){3}[0-9]{1,3}")!!
                    // Each octet is checked: "01" fails for its leading zero and "300" fails for
                    // being over 255, while a single "0" passes, as in 10.0.0.1.
                    for (part in ip.split(Regex("[.]"))) {
                        if (part.length > 1 && part.substring(0, 1) == "0") {
                            isIp = false
                            break
                        }
                        if (StringUtils.toInt(part) > 255) {
                            isIp = false
                            break
                        }
                    }
                }
                if (!isIp) {
                    //既不是链接也不是 ip，进行搜索
                    manager.search(0, data.getStringExtra("result") ?: "null")
                    return
                }
            }
            // A URL or a valid IP address is loaded as it is.
            manager.loadUrl(code)

        } else {
            // The callback is called once and then cleared, so it never fires for a second result.
            activityResultCallback?.let { block ->
                block(requestCode, resultCode, data)
                this.activityResultCallback = null
            }
        }
    }


}
