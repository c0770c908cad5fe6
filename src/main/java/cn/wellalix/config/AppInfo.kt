/*
 * Holds the browser's settings in one process-wide object. Most fields read their start value from
 * AppUtils2 storage once, when the object is first touched. Custom setters write the value back
 * and then push the change to the live UI through App.withBrowser or App.withActivity, passing
 * function objects such as HomeReloader, SearchTipsCloser or AppIconChanger. Properties with a
 * getter, like downloaderType, read storage on every access. Plain vars without a setter live only
 * in memory, so assigning them does not persist anything.
 */
package cn.wellalix.config

import android.os.Build
import cn.nr19.u.utils.Fun
import cn.wellalix.config.item.NavConfigItem
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import app.ui.AppUtils2
import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson

object AppInfo {
    /**
     * Starts at 0 and is separate from getWidth(), which always asks the system display metrics.
     */
    @JvmField var screenWidth = 0         //屏幕宽度
    var statusBarMode = 0
    @JvmField var statusBarHeight = 0     //状态栏高度
    var userAgentMode = 0
    /**
     * Stored under the key "selectUa", not the field name.
     */
    @JvmField var selectedUa = AppUtils2.getString("selectUa", "")
    @JvmField var webviewUa = AppUtils2.getString("webviewUa", "")
    var homeUrl = AppUtils2.getString("homeUrl", "m:home")
    /**
     * The early return skips the storage write when the value has not changed.
     */
    var noPicMode = AppUtils2.getBoolean("noPicMode", false)
        set(value) {
            if(field == value) return
            field = value
            AppUtils2.putBoolean("noPicMode",value)
        }
    @JvmField var pcModeEnabled = AppUtils2.getBoolean("enablePcMode", false)
    @JvmField var noRecordMode = AppUtils2.getBoolean("noRecordMode", false)
    @JvmField var fullModeEnabled = AppUtils2.getBoolean("enableFullMode", false)
    var floatingBallEnabled = AppUtils2.getBoolean("enShipPingXuanFu",false)
    /**
     * A plain assignment only changes memory; changePlayMode is the path that also stores the
     * mode.
     */
    var videoPlayMode = AppUtils2.getInt("VideoPlayMode",0)
    // 切换视频播放模式并保存
    fun changePlayMode(mode: Int) {
        videoPlayMode = mode
        AppUtils2.putInt("VideoPlayMode", mode)
    }
    /**
     * Each assignment stores the value and sends the "setspdd" event, even when the value has not
     * changed. The speed is kept as a string, e.g. "1.0".
     */
    var videoSpeed = AppUtils2.getString("videoSpeed","1.0")
        set(value) {
            field = value
            AppUtils2.putString("videoSpeed",value)
            App.sendEvent("setspdd",value)
        }
    var videoLongSpeed = AppUtils2.getString("videoLongSpeed","3.0")
    var videoAutoRotate = AppUtils2.getBoolean("video识别横竖屏",true)
    var nullableTip: String? = null
    /**
     * On a real change the setter stores the value, calls toggleOrientation on the browser and
     * then refreshDarkFlag. refreshDarkFlag reads AppCompatDelegate's default night mode, not this
     * field.
     */
    var nightMode = AppUtils2.getInt("yejianmoshi", 0)
        set(value) {
            if(field == value) return
            field = value
            AppUtils2.putInt("yejianmoshi",value)
            App.withBrowser { it.toggleOrientation() }
            refreshDarkFlag()
        }
    /**
     * Stays false until refreshDarkFlag runs, and only that method updates it.
     */
    var isDarkTheme: Boolean = false
    var autoCloseSearchTips: Boolean = AppUtils2.getBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", false)
    var videoDecodeMode: Int = AppUtils2.getInt("视频解码方式",0)
    var videoScreenMode: Int = AppUtils2.getInt("视频画面",0)
    var fixedNavigation: Boolean = AppUtils2.getBoolean("fixedNavigation",true)
    var longSearchJumpWindow: Boolean = AppUtils2.getBoolean("longSearchJumpWindow",true)

    var homeBackImage: String = AppUtils2.getString("homeBackImage","")

    /**
     * Turning this on while "firstAd" is still true (its default) shows the notice dialog. Only
     * the dialog's callback clears "firstAd" and opens ":setup/ad", so until then the notice
     * reappears on every enable. The field and its stored key are set right away, whatever the
     * dialog does. Turning it off never shows the dialog.
     */
    var enableAdblock: Boolean = AppUtils2.getBoolean("enableAdblock",false)
        set(value) {
            if(value && AppUtils2.getBoolean("firstAd",true))
                DiaUtils.text("广告拦截功能依靠 Adblock Plus 扩展进行拦截。浏览器不内置规则，用户需自行创建或订阅拦截规则才可有效。\n\n详细的操作方法可长按菜单中的 “拦截广告” 点击广告拦截页面右上角的帮助按钮查看详情。\n") {
                    AppUtils2.putBoolean("firstAd",false)
                    Manager.loadUrl(":setup/ad")
                }
            field = value
            AppUtils2.putBoolean("enableAdblock",field)
        }
    @JvmField var enableXFAd: Boolean = AppUtils2.getBoolean("enXFAD",false)
    @JvmField var enableFlowSaver: Boolean = AppUtils2.getBoolean("enLiuMangLanJie",false)
    var enableBlockTips: Boolean = AppUtils2.getBoolean("enLanJieTiShi",true)
    @JvmField var enableThirdUrl: Boolean = AppUtils2.getBoolean("enableThirdUrl",true)
    @JvmField var enableSystemLongMenu: Boolean = AppUtils2.getBoolean("enableSystemLongMenu",false)
    var statebarAutoColor: Boolean = AppUtils2.getBoolean("statebarAutoColor",true)
    var navbarAutoColor: Boolean = AppUtils2.getBoolean("navbarAutoColor",false)
    @JvmField var navbarTransparent: Boolean = AppUtils2.getBoolean("navbarTransparent",false)

    /**
     * Read once and never written here. It uses a different key from searchShowSystemCopyContent
     * ("showSystemCopyContent"), so the two can disagree.
     */
    val displaySystemCopayContent = AppUtils2.getBoolean("displaySystemCopayContent",true)

    @JvmField val navConfig: NavConfigItem
    init {
        // Parsing errors are swallowed, so a missing or corrupt "navConfig" leaves this fresh item
        // in place.
        var item = NavConfigItem()
        // falls back to a fresh item when the stored config is missing or invalid
        try {
            item = Gson().fromJson(AppUtils2.getString("navConfig",""), NavConfigItem::class.java)
        } catch (e: Exception) {
        }
        // If either u1 or u3 is 0, every field is overwritten with the defaults below. For
        // example, a stored config with u1=1 and u3=0 also loses its other stored values. The
        // result is not written back to storage.
        if(item.u1 == 0 || item.u3 == 0) {
            item.u1 = 1
            item.u2 = 2
            item.u3 = 3
            item.u4 = 4
            item.v1 = 2
            item.v2 = 7
            item.v3 = 3
            item.v4 = 8
            item.v5 = 10
            item.f1 = 32
            item.f0 = 0
            item.f2 = 0
            item.f3 = 0
            item.f4 = 0
        }
        navConfig = item
    }

    var pageAnim = AppUtils2.getInt("pageAnim",0)
    var pageTouchMode = AppUtils2.getInt("pageTouchMode",0)
    var touchNavMode = AppUtils2.getInt("touchNavMode",0)

    /**
     * Used by MaxCachePageSize as the pager's offscreenPageLimit. Assigning it here neither stores
     * it nor applies it.
     */
    var cachePageSize = AppUtils2.getInt("cachePageSize",5)

    /**
     * The key is read exactly as spelled, "defaultSerachEngine".
     */
    var defaultSearchEngine = AppUtils2.getInt("defaultSerachEngine",1)
    /**
     * The templates carry a #KEY# marker where the query goes.
     */
    var engineSogou = AppUtils2.getString("engineSogou","https://wap.sogou.com/web/sl?bid=YOUR_SOGOU_BID&keyword=#KEY#")
    var engineBaidu = AppUtils2.getString("engineBaidu","https://m.baidu.com/ssid=YOUR_BAIDU_SSID/from=YOUR_BAIDU_FROM_ID/s?word=#KEY#")

    var isX5Loaded = false

    /**
     * Nothing in this object sets isX5Loaded to true, so it reflects only what other code assigns.
     */
    var webviewCore = AppUtils2.getInt("webviewCore",0)
        set(value) {
            if(field == value) return
            field = value
            AppUtils2.putInt("webviewCore",value)
            // Only switching to 1 starts the init call, and only while isX5Loaded is false. Other
            // values are just stored.
            if(value == 1 && !isX5Loaded) App.withBrowser { ct ->
                AppUtils.ininX5Web(ct) {
                }
            }
        }
    var enableHardwareAccelerated = AppUtils2.getBoolean("enableHardwareAccelerated",false)
    @JvmField var enableDownRefresh = AppUtils2.getBoolean("enableDownRefresh",false)
    @JvmField var enableJavascript: Boolean = AppUtils2.getBoolean("enableJavascript",true)
    @JvmField var enableThirdCookie: Boolean = AppUtils2.getBoolean("enableThirdCookie",true)
    @JvmField var enableSslSafeCheck: Boolean = AppUtils2.getBoolean("enableSSLSafeCheup",false)
    /**
     * Storage is written on every assignment, before the field and even when the value is
     * unchanged.
     */
    var homeSwipeFunction: String = AppUtils2.getString("首页上滑功能","dia:card")
        set(value) {
            AppUtils2.putString("首页上滑功能",value)
            field = value
        }
    /**
     * Has no backing field, so each read goes to storage and the setter only stores.
     */
    var downloaderType: Int
        get() = AppUtils2.getInt("downloaderType",0)
        set(value) {
            AppUtils2.putInt("downloaderType",value)
        }
    var downloadThreadSize: Int = AppUtils2.getInt("downloadThreadSize",1)
    var webTextSize: Int = AppUtils2.getInt("webTextSize",100)

    var spoofPackageName
        get():String {
            // Below Android Q (API 29) the stored value is ignored and the app's own package name
            // is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return App.ctx.packageName
            val pkg = AppUtils2.getString("伪装包名","")
            // With nothing stored, each read picks a random entry by index 0 to size - 1 through
            // Fun.randomInt, so two reads can return different names.
            if(pkg.isEmpty()) {
                val list = arrayListOf("com.UCMobile", "mark.via", "com.android.chrome", "com.mmbox.xbrowser","com.qihoo.contents","com.lenovo.browser")
                return list[Fun.randomInt(0,list.size - 1)]
            }
            // The literal "default" maps back to the app's own package name; any other stored
            // string is returned as is.
            return if(pkg == "default") App.ctx.packageName else pkg
        }
        set(value) {
            AppUtils2.putString("伪装包名",value)
        }

    var homeLogo: String
        get() = AppUtils2.getString("homeLogo","m:logo")
        set(value) {
            // After storing, the browser reloads its page so the new logo shows.
            AppUtils2.putString("homeLogo",value)
            App.withBrowser { it.reloadPage() }
        }

    val netWarningTips: Boolean = AppUtils2.getBoolean("netWarningTips", true)

    fun refreshDarkFlag() {
        // 1 forces the light theme, 2 forces the dark theme, otherwise the background color decides
        isDarkTheme = when(AppCompatDelegate.getDefaultNightMode()) {
            1 -> false
            2 -> true
            else -> !AppUtils2.isLightColor(App.getColor(R.color.back))
        }
    }

    var isFunctionWindowEnabled: Boolean
        get() = AppUtils2.getBoolean("功能界面窗口化",true)
        set(value) {
            AppUtils2.putBoolean("功能界面窗口化",value)
        }

    /**
     * These pending and path fields start empty, are only held in memory and are never loaded from
     * storage.
     */
    var pendingTitle = ""
    var scriptPath = ""         //脚本目录
    var pendingIcon = ""
    var pendingTag = ""
    var pendingHost = ""
    @JvmField var cachePath = ""          //缓存目录
    @JvmField var pendingReferer = ""
    @JvmField var qmPath = ""             //轻站目录
    var adblockPath = ""        //广告拦截规则目录
    var pendingEncoding = ""

    //以下由 BrowserActivity 启动时设置
    @JvmField var navigationBarHeight = 0
    var filesPath = ""          //应用内部目录
    var externalFilesPath = ""  //外部存储中的应用目录
    @JvmField var extensionsPath = ""     //扩展目录
    var sdcardPath = ""
    var defaultDownloadPath = ""
    var downloadPath = ""       //下载目录
    var pendingTmpPath = ""     //临时目录，退出时清理
    var curLoadUrl = ""         //当前页面地址，退出时清空

    // 设置项 read by the setup views; the keys are the ones the setup pages store them under
    var 桌面图标: Int
        get() = AppUtils2.getInt("桌面图标",0)
        set(value) {
            // The value is stored before AppIconChanger runs. A value outside 0 to 2 is still
            // stored, but the icon stays the same.
            AppUtils2.putInt("桌面图标",value)
            App.withActivity(AppIconChanger(value))
        }
    var 首页使用方形图标: Boolean
        get() = AppUtils2.getBoolean("首页使用方形图标",false)
        set(value) {
            // HomeReloader then reloads the current page only if it is "m:home".
            AppUtils2.putBoolean("首页使用方形图标",value)
            App.withBrowser(HomeReloader)
        }
    /**
     * Defaults to 10 when nothing is stored. Reads and writes go straight to storage.
     */
    var msoSearchThreadNumber: Int
        get() = AppUtils2.getInt("msoThreadNumber",10)
        set(value) = AppUtils2.putInt("msoThreadNumber",value)
    var clickRecord2Search: Boolean
        get() = AppUtils2.getBoolean("clickRecord2Search",true)
        set(value) = AppUtils2.putBoolean("clickRecord2Search",value)
    var clickEngine2Search: Boolean
        get() = AppUtils2.getBoolean("clickEngine2Search",true)
        set(value) = AppUtils2.putBoolean("clickEngine2Search",value)
    var searchShowSystemCopyContent: Boolean
        get() = AppUtils2.getBoolean("showSystemCopyContent",true)
        set(value) = AppUtils2.putBoolean("showSystemCopyContent",value)
    var clickNullContentExitSearch: Boolean
        get() = AppUtils2.getBoolean("clickNullContentExitSearch",false)
        set(value) = AppUtils2.putBoolean("clickNullContentExitSearch",value)
    var closeSearchTips: Boolean
        get() = AppUtils2.getBoolean("closeSearchTips",false)
        set(value) {
            AppUtils2.putBoolean("closeSearchTips",value)
            // After storing, SearchTipsCloser makes the search view refresh its engines.
            App.withBrowser(SearchTipsCloser)
        }
    var searchBookmarkRecord: Boolean
        get() = AppUtils2.getBoolean("searchBookmarkRecord",true)
        set(value) = AppUtils2.putBoolean("searchBookmarkRecord",value)

    //导出目录 (exportDir and outPath are the same folder, under the app's external files)
    val exportDir: String
        get() = externalFilesPath + "export/"
    val outPath: String
        get() = exportDir
    val SdPath: String
        get() = sdcardPath
    /**
     * Reads storage directly, bypassing the cached fields above.
     */
    fun getInt(key: String, def: Int): Int = AppUtils2.getInt(key, def)
    // 屏幕宽高 (pixels of the whole display)
    fun getHeight(): Int = android.content.res.Resources.getSystem().displayMetrics.heightPixels
    fun getWidth(): Int = android.content.res.Resources.getSystem().displayMetrics.widthPixels
}
