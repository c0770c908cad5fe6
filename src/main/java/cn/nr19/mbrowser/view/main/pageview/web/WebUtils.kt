/*
 * Starts downloads and prepares page features for the app's web views. A download either goes to a
 * configured external app or opens a bottom dialog, which builds a file name from
 * Content-Disposition, the URL and the MIME type before queueing a task. User scripts are matched
 * to a page once and cached under a page key, so their injection states persist across calls.
 * Long-press text menus, text selection, find-in-page and element hiding run by injecting
 * JavaScript that reports back through window.webmx callbacks. The find bar and the element-debug
 * panel add or remove views and re-anchor the swipe or frame container below them. The older web
 * kernel uses its own group of functions: a script list keyed by md5, synchronous xmlhttp requests
 * and extension installs.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.ext.findTextView
import app.util.text.isBlankText
import app.util.text.isEmptyText
import app.touch.DiskCache
import app.touch.matchRule
import app.ui.AppUtils2
import app.ui.DialogHost
import app.ui.PopupDialog
import app.ui.UrlParser
import app.ui.escapeChars
import app.ui.findFirstGroups
import app.ui.findRegex
import app.ui.substringAfter
import app.ui.substringAfterLast
import app.ui.substringBefore
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.page.web.MWebKt
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.XWebKt
import cn.wellalix.page.web.c.OnElementSelectCallbackListener
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.DownloadUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.wellalix.utils.ScriptUtils
import cn.wellalix.utils.ad.AdReg
import cn.wellalix.utils.net.NetUtils
import cn.nr19.mbrowser.R
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase
import androidx.appcompat.app.AppCompatActivity
import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.RequestCall
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLDecoder
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern
import cn.nr19.mbrowser.App as MApp
import cn.nr19.mbrowser.core.adg.AdgItem
import cn.nr19.mbrowser.utils.Manager as MManager
import cn.nr19.mbrowser.utils.State
import cn.nr19.mbrowser.view.main.pageview.web.c.MWeb
import cn.nr19.mbrowser.view.main.pageview.web.c.XmlHttpItem
import cn.nr19.mbrowser.view.main.pageview.web.c.WebScriptPutState as MWebScriptPutState
import com.google.gson.Gson
import com.zhy.http.okhttp.request.PostStringRequest
import java.util.concurrent.ConcurrentHashMap

/*
   工具函数
 */
object WebUtils {

    /**
     * 一种锁
     */
    val rwLock = ReentrantReadWriteLock()

    /**
     * 只读锁
     */
    val readLock = rwLock.readLock()

    /**
     * 只写锁
     */
    val writeLock = rwLock.writeLock()

    var downloadEnabled = false

    var pendingUrls = mutableListOf<String>()

    /*
    *   已匹配的脚本的缓存
     */
    var scriptCache = hashMapOf<String,MutableList<WebScriptPutState>>()

    /*
        下载文件
     */
    fun downloadFile(
        name: String?,
        downUrl: String,
        userAgent: String? = null,
        contentDisposition: String? = null,
        mimetype: String? = null,
        contentLength: Long = 0
    ): Unit {
        // Input that UrlParser does not accept as a URL is rejected here, before any permission
        // request or downloader choice.
        if (!UrlParser.isUrl(downUrl)) {
            DiaUtils.showMessage(App.getStringRes(R.string.download2nothttp))
            return
        }
        // The lambda receives a Boolean; only true leads to a download, and false shows the
        // no-write-permission message.
        Pw({
            if (it) {
                // A URL accepted above can still use another scheme; only strings starting with
                // "http" (so http and https) go on to a downloader.
                if (!downUrl.startsWith("http")) {
                    App.toast("暂不支持非Http下载")
                    return@Pw
                }
                // 0 opens the built-in confirm dialog, 1 hands the URL to openInIdm, and 2 sends
                // it as ACTION_SEND text to a fixed package. Any other value does nothing.
                when (AppInfo.downloaderType) {
                    0 -> {
                        App.runOnBrowserActivity { activity ->
                            showDownloadDialog(
                                activity,
                                name,
                                downUrl,
                                userAgent,
                                contentDisposition,
                                mimetype,
                                contentLength
                            )
                        }
                    }
                    1 -> openInIdm(downUrl)
                    2 -> try {
                        // The URL travels as EXTRA_TEXT of a text/plain intent, so the receiving
                        // app must accept shared text.
                        var sendIntent = Intent(Intent.ACTION_SEND)
                        sendIntent.setPackage("com.dv.adm")
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(Intent.EXTRA_TEXT, downUrl)
                        App.runOnBrowserActivity {
                            it.startActivity(sendIntent)
                        }
                    } catch (e: Exception) {
                        App.toast("无法调用ADM下载器，请确认是否已安装")
                        e.printStackTrace()
                    }
                }
            } else {
                //当没有写入权限时，给出提示
                DiaUtils.showMessage(App.getStringRes(R.string.tips_noFileRead2WritePw))
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /*
        显示下载对话框
     */
    fun showDownloadDialog(
        ctx: Context,
        name: String?,
        downUrl: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ): Unit {

        // Only strings starting with "http" reach the dialog; anything else gets the same message
        // downloadFile shows for non-URLs.
        if (!downUrl.startsWith("http")) {
            DiaUtils.showMessage(App.getStringRes(R.string.download2nothttp))
            return;
        }

        // Declared as var because the rename and start-button closures below capture it. A rename
        // changes the name that downStart queues.
        var finalFileName: String = ""

        // With no caller name, the name is derived in order: Content-Disposition, then
        // URLUtil.guessFileName, then a name= value for a ".bin" guess, then the last URL path
        // segment. A given name is only completed with an extension.
        if (name == null) {
            if (contentDisposition != null) {
                var parsedName: String? = null
                try {
                    // Group 1 is the optional "*" of filename*, group 2 an opening quote, group 3
                    // the value and group 4 the terminator. For attachment; filename="a%20b.txt",
                    // group 2 takes the quote, group 3 is a%20b.txt, and decoding gives "a b.txt".
                    val findedFileName = Pattern.compile(
                        "attachment;\\s*filename(\\*)*\\s*=([\"'])?\\s*(\"?[^\";]*)\\s*(;|\$|\")",
                        Pattern.CASE_INSENSITIVE
                    ).matcher(contentDisposition)
                    // groupCount() is fixed by the pattern at 4, so in practice the branch depends
                    // only on find().
                    if (findedFileName.find() && findedFileName.groupCount() == 4) {
                        val ipos = 3
                        // A missing group comes back null and is turned into "", so star is "" for
                        // plain filename= and "*" for filename*=.
                        val star = findedFileName.group(1) ?: ""
                        var fileName = findedFileName.group(ipos) ?: ""
                        if (star.isEmpty()) {
                            //没有星号的filename
                            if (!fileName.isEmptyText()) {
                                try {
                                    // A decode failure is only printed, and the raw value is kept.
                                    fileName = URLDecoder.decode(fileName, "utf8")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            parsedName = fileName
                        } else if (star == "*") {
                            //filename*编码格式
                            val valid = substringBefore(fileName, "''") ?: substringBefore(fileName, "\"\"")
                            if (valid != null) {
                                val encoded = substringAfter(fileName, "''") ?: substringAfter(fileName, "\"\"")
                                if (encoded != null) {
                                    parsedName = encoded
                                    if (!encoded.isEmptyText()) {
                                        try {
                                            // The text before the separator is used directly as
                                            // the decoder's charset name. An unknown name throws,
                                            // is caught, and leaves the still-encoded value.
                                            parsedName = URLDecoder.decode(encoded, valid)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: IllegalStateException) {
                }
                // With no usable match, finalFileName stays "", which sends control to the
                // guessFileName fallback below.
                finalFileName = parsedName ?: ""
            }

            if (finalFileName.isNullOrEmpty()) {
                //最终文件名为空
                finalFileName = URLUtil.guessFileName(
                    downUrl,
                    contentDisposition ?: "",
                    mimetype ?: ""
                ) ?: ""
            }

            try {
                // guessFileName uses a .bin extension when it cannot tell the type, so that guess
                // is dropped. The header is then searched for a name= value with a real extension.
                if (UrlParser.getExtension(finalFileName) == "bin") {
                    finalFileName = ""
                    if (contentDisposition != null) {
                        val select =
                            findFirstGroups(contentDisposition, "name=(\"|'|)(.+\\.[a-zA-Z0-9]+)(\"|'|\\s|\$)")
                                ?: listOf()
                        // Index 2 is taken as the name capture. For inline; name="x.apk", that
                        // gives x.apk.
                        if (select.size == 4) {
                            finalFileName = select[2]
                        }
                    }
                }

                if (finalFileName == "") {
                    //直接获取
                    var last: String? = downUrl
                    if (downUrl.contains("?"))
                        last =
                            substringBefore(downUrl, "?")
                    finalFileName = substringAfterLast(last!!, "/") ?: "";
                }
                // Every derived name is percent-decoded once more; URLDecoder also turns "+" into
                // a space. Any exception in this block keeps whatever name was built so far.
                finalFileName = URLDecoder.decode(finalFileName, "utf-8");
            } catch (e: Exception) {
                e.printStackTrace();
            }
        } else {
            // A caller name without an extension gets the URL's extension appended: "video" with
            // …/clip.mp4 becomes "video.mp4". A name with its own extension is used unchanged.
            finalFileName = if (UrlParser.getExtension(name).isNullOrEmpty())
                "$name." + (UrlParser.getExtension(downUrl))
            else name;
        }

        val type = UrlParser.getExtension(finalFileName) ?: ""

        // The match ignores case, so M3U8 and m3u8 are both handled. The name is switched to .mp4
        // using the text before the "." as substringBefore finds it: play.m3u8 becomes play.mp4.
        if (Regex("^(?i)m3u8$").matches(type)) {
            val baseName = substringBefore(finalFileName,".")
            finalFileName = "${baseName ?: finalFileName}.mp4"
        }

        // The dialog host is tied to App.browserActivity, while the content view is inflated with
        // ctx.
        val mDlg = DialogHost(App.browserActivity)

        val view = View.inflate(ctx, R.layout.dialog_download_tips, null)

        view.apply {
            findViewById<View>(R.id.downCopyUrl).setOnClickListener(
                fun(v: View) {
                    // ctx is cast to Activity here, so this button requires the caller to pass an
                    // Activity context.
                    AppUtils2.copyToClipboard(
                        ctx as Activity,
                        downUrl
                    )
                    mDlg.dialog?.dismiss()
                    App.toast("已复制下载地址")
                })
            // Start reads finalFileName at click time, so a rename made before clicking is used.
            // The request header carries the User-Agent that NetUtils resolves from the page's
            // value.
            findViewById<View>(R.id.downStart).setOnClickListener(
                fun(v: View) {
                    mDlg.dialog?.dismiss()
                    val fulName = finalFileName

                    val header = hashMapOf<String, String>()
                    header.put("User-Agent", NetUtils.getUserAgent(userAgent))
                    DownloadUtils.let {
                        val taskId =
                            it.getOrCreateTaskId(
                                fulName.trim(),
                                AppInfo.downloadPath,
                                downUrl,  //下载地址
                                header //传入自定义请求头
                            )
                        // A task id of 0 means the task could not be created. The error is shown
                        // and nothing is queued; this return leaves only the click handler.
                        if (taskId == 0L) {
                            DiaUtils.showMessage(App.getStringRes(R.string.taskCreateErroe))
                            return
                        }
                        it.queueTask(taskId)
                    }
                }
            )
            findViewById<View>(R.id.downCancel).setOnClickListener(
                fun(v: View) {
                    mDlg.dismiss()
                })

            // showName is copied before any rename, so only the first display is shortened. A
            // rename writes the full new name into the view.
            var showName =
                finalFileName

            findViewById<View>(R.id.downName).apply {
                setOnClickListener(
                    fun(_v: View) {
                        // Renaming updates both finalFileName and the name view, and the start
                        // button reads finalFileName.
                        DiaUtils.showTextDialog(
                            App.getStringRes(R.string.setname),
                            App.getStringRes(R.string.title),
                            finalFileName
                        ) { td0: String, td1: String ->
                            finalFileName = td0;
                            (this@apply as TextView).text = finalFileName
                        }
                    }
                )
            }
            // Names over 80 characters show the first 30, "..." and the last 30, which is 63
            // characters in all. A 100-character name keeps characters 0–29 and 70–99.
            if (showName.length > 80) {
                showName = "${showName.substring(0, 30)}...${showName.substring(showName.length - 30)}"
            }
            findViewById<TextView>(R.id.downName).text = showName
            // Integer divisions truncate. 1536 bytes shows "1kb", and 5,000,000 bytes (4882 kb)
            // shows "4mb". 3,000,000,000 bytes reaches 2861 mb, which is divided by 1024 and
            // rounded half-up to "2.79gb". A length of 0 (the default) shows "0b".
            val mRsize = contentLength
            val _size = mRsize / 1024
            val _size2 = _size / 1024
            val size = if (mRsize < 1024) {
                "${mRsize}b"
            } else if (_size < 1024) {
                "${_size}kb"
            } else if (_size2 < 1024) {
                "${_size2}mb"
            } else {
                val bd = BigDecimal(_size2.toDouble().div(1024)).setScale(2, RoundingMode.HALF_UP).toDouble()
                "${bd}gb"
            }
            findViewById<TextView>(R.id.downSize).text = size
            findViewById<TextView>(R.id.downUrl).text = downUrl
        }

        // The window is configured and the content view set only while this host has no dialog.
        // PopupDialog needs mDlg.activity to be non-null.
        if (mDlg.dialog == null) {
            mDlg.dialog = PopupDialog(mDlg, mDlg.activity!!, R.style.Theme_Light_Dialog)
            mDlg.dialog?.window?.apply {
                // Bottom-anchored, full width, wrap-content height and a 0.3 dim behind, with no
                // decor padding.
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.dialogStyle)
                decorView.setPadding(0, 0, 0, 0)
                val layout = attributes
                layout.width = ViewGroup.LayoutParams.MATCH_PARENT
                layout.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layout.dimAmount = 0.3f
                layout.x = 0
                layout.y = 0
                attributes = layout
            }!!
            mDlg.dialog?.setContentView(view)
        }
        // Touching outside the dialog or pressing back dismisses it without starting a download.
        mDlg.dialog?.setCanceledOnTouchOutside(true)
        mDlg.dialog?.setCancelable(true)
        try {
            mDlg.dialog?.show()
        } catch (e: Exception) {

        }
    }

    /**
     * 获取可加速的本地缓存："nt" 不加载（img 为真时的图片），"js:签名" 自定义脚本，
     * "as:路径" 内置资源（assets/google/...），都不是时返回 null
     */
    @JvmStatic
    fun getLocalResCache(url: String, img: Boolean): String? {
        // ext and the host (son) come from UUrl. son falls back to "" so the contains checks below
        // never see null.
        val ext = cn.nr19.u.utils.UUrl.getFileExt(url)
        val son = cn.nr19.u.utils.UUrl.getSonDomain(url) ?: ""

        // The image check comes first, so with img true an image URL returns "nt" even on a listed
        // host.
        if (img && cn.nr19.u.utils.UUrl.isImage后缀(ext)) {
            return "nt"
        } else if (url.startsWith("https://bdcdn.com/script/m?=")) {
            return "js:" + cn.nr19.u.utils.UText.Right(url, "=")
        } else if (son.contains("google") || son.contains("gstatic.com")) {
            val hosts = arrayOf(
                "translate.google.cn",
                "translate.google.com",
                "translate.googleapis.com",
                "www.google.com",
                "www.gstatic.com"
            )
            // The host must equal a listed entry exactly. A host that only contains "gstatic.com"
            // but is not listed falls through to null.
            if (hosts.contains(son)) {
                val par = if (url.contains("?")) cn.nr19.u.utils.UText.Left(url, "?") else url
                return "as:google/" + son + cn.nr19.u.utils.UText.Right(par, son)
            }
        }
        return null
    }

    /**
     * 下载：按设置的下载器处理（同 downloadFile）
     */
    @JvmStatic
    fun download(ctx: Context, url: String) {
        // No name is passed, so when the built-in dialog is chosen it derives the name itself.
        downloadFile(null, url)
    }

    /**
     * 网页中的下载：按设置的下载器处理（同 downloadFile）
     */
    @JvmStatic
    fun download(ctx: Context, url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        downloadFile(null, url, userAgent, contentDisposition, mimeType, contentLength)
    }

    /**
     * 以对应的三方应用打开 url（pageUrl 为所在网页）
     */
    @JvmStatic
    fun openThirdUrl(pageUrl: String?, url: String) {
        // The URL is opened through OpenThirdUrlAction on the current activity, so its 5-character
        // minimum applies.
        App.runOnCurrentActivity(OpenThirdUrlAction(url))
    }

    /**
     * 交给 ADM 下载器下载
     */
    @JvmStatic
    fun download_adm(ctx: Context, url: String) {
        // Unlike downloadFile's type 2 branch, this starts the activity directly on ctx. Any
        // failure, such as the target package being absent, only shows the toast.
        try {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.setPackage("com.dv.adm")
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, url)
            ctx.startActivity(sendIntent)
        } catch (e: Exception) {
            App.toast("无法调用ADM下载器，请确认是否已安装")
        }
    }

    /**
     * 交给 IDM 下载器下载
     */
    @JvmStatic
    fun download_idm(ctx: Context, url: String) {
        try {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.setPackage("idm.internet.download.manager.plus")
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, url)
            ctx.startActivity(sendIntent)
        } catch (e: Exception) {
            App.toast("无法调用IDM下载器，请确认是否已安装")
        }
    }

    /**
     * 清除系统内核的全部 cookie（先 createInstance，最后 sync 写入存储）
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun removeMWebAllCookie(view: android.webkit.WebView) {
        // createInstance must run before sync() can be called on the returned instance.
        val cookieSyncManager = android.webkit.CookieSyncManager.createInstance(view.context)
        val cookieManager = android.webkit.CookieManager.getInstance()
        // Cookies stay accepted after the wipe. Session cookies are removed first, then all
        // cookies, and sync() writes the result to storage.
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie()
        cookieManager.removeAllCookie()
        cookieSyncManager.sync()
    }

    /**
     * 同上，X5 内核自己的 cookie
     */
    @JvmStatic
    fun removeX5WebAllCookie(view: com.tencent.smtt.sdk.WebView) {
        val cookieSyncManager = com.tencent.smtt.sdk.CookieSyncManager.createInstance(view.context)
        val cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance()
        // Same order as removeMWebAllCookie, using the separate cookie store of the
        // com.tencent.smtt classes.
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie()
        cookieManager.removeAllCookie()
        cookieSyncManager.sync()
    }

    /**
     * 开启或关闭 X5 内核：开启时先取得权限并初始化，结果存入设置 "enableX5"（setup 文件）并回调
     */
    @JvmStatic
    fun openX5Core(enable: Boolean, callback: cn.nr19.u.event.OnBooleanEvent) {
        // save is shared by both paths. It writes "enableX5" to the "setup" preferences and then
        // passes the same value to the callback.
        val save = { ok: Boolean ->
            App.ctx.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putBoolean("enableX5", ok).apply()
            callback.end(ok)
        }
        if (!enable) {
            // Disabling needs no initialization; it stores false and reports false at once.
            save(false)
            return
        }
        // The stored value and the callback both take the result that ininX5Web reports, so a
        // failed initialization is saved as false.
        App.un { cn.wellalix.utils.AppUtils.ininX5Web(it) { ok -> save(ok) } }
    }

    /*
        获取脚本检查值
     */
    fun getScriptKey(url: String): String? {
        var host = ""
        if (url.isNotEmpty()) {
            host = url
            if (url.contains("://")) {
                host = substringAfter(url, "://") ?: url
            }
            if (host.contains("/")) {
                substringBefore(host, "/")?.let { host = it }
            }
            if (host.contains(":")) {
                substringBefore(host, ":")?.let { host = it }
            }
        }
        if (url.startsWith("https://bdcdn.com/script/m?=")) {
            val micurl =
                substringAfter(url,"=")
            return "js:${micurl}"
        }
        // Only hosts containing google or gstatic.com are looked at, and only exact matches with
        // the listed hosts yield an "as:" key. All other inputs return null.
        if (host.contains("google") || host.contains("gstatic.com")) {
            val googleHosts =
                arrayOf("translate.google.cn", "translate.google.com", "translate.googleapis.com", "www.google.com", "www.gstatic.com")
            for (i in googleHosts.indices) {
                val gh = googleHosts[i]
                if (gh == host) {
                    var aurl = url
                    if (aurl.contains("?"))
                        aurl = substringBefore(aurl, "?") ?: ""
                    return "as:google/${gh}${substringAfter(aurl, gh)}"
                }
            }
        } else {
            return null
        }
        return null
    }

    /*
        匹配脚本
     */
    fun matchScripts(pageSign: String, url: String): List<WebScriptPutState>? {
        // An empty page sign gets null, and nothing is cached for it.
        if (pageSign == "") {
            return null
        }
        // The first call for a page sign builds the list. Later calls return that same list and
        // its state objects, even for a different url, so injection states set by the callbacks
        // persist.
        var item = scriptCache[pageSign]
        if (item == null) {
            item = mutableListOf<WebScriptPutState>()
            // Scripts with stop set never enter the list.
            for (s in ScriptUtils.scripts) {
                if(s.stop){
                    continue;
                }

                // 没有匹配规则的脚本对所有网址生效
                var b = true
                val match = s.match
                // Rules are tried in order and the first match wins. Blank rules are skipped, so a
                // script whose rules are all blank does not match. b holds the result of the last
                // rule tried.
                if (match.size != 0) {
                    b = false
                    for (rule in match) {
                        if (rule.isBlankText())
                            continue;
                        val rules = rule.trim()
                        if (rules.substring(
                                0,
                                1
                            ) == "/" && rules.substring(
                                rules.length - 1
                            ) == "/"
                        ) {
                            //正则
                            val temp = rules.substring(1, rules.length - 1)
                            b =
                                if (url == temp)
                                    true
                                else try {
                                    Pattern.compile(temp, Pattern.CASE_INSENSITIVE).matcher(url).find()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    false
                                }
                        } else if (rules.substring(0, 1) == "*" || rules.startsWith("http")) {
                            //通配符
                            b = matchRule(url, rule, false)
                        } else if (rules.matches(Regex("^[a-zA-Z0-9-]+\\.[a-zA-Z]+$"))) {
                            //主机名
                            var findr =
                                findRegex(
                                    url,
                                    "[^|\\.|/][0-9a-zA-Z-]+(\\.(com|cn|net|org))?\\.[a-zA-Z]{1,10}(/|\$|\\^|:)"
                                )
                            if (!findr.isEmptyText()) {
                                findr = findr!!.replace("/", "").replace("^", "").replace(":", "")
                                if (findr.length > 1) {
                                    if (findr.substring(0, 1) == "^") {
                                        findr = ""
                                    } else if (findr.substring(0, 1) == "*") {
                                        findr = ""
                                    }
                                }
                            } else {
                                findr = ""
                            }
                            b = rules == findr
                        } else {

                            //匹配path
                            var temp = rules
                            // A path rule loses one leading "/" and is then searched as a
                            // case-insensitive regex. video/ matches any url containing video/.
                            if (temp.substring(0, 1) == "/") {
                                temp = temp.substring(1)
                            }
                            b =
                                if (url == temp)
                                    true
                                else try {
                                    Pattern.compile(temp, Pattern.CASE_INSENSITIVE).matcher(url).find()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    false
                                }
                        }
                        if (b) {
                            break
                        }
                    }
                }
                // Each matching script gets a fresh state carrying its sign and runat, in the
                // order of ScriptUtils.scripts.
                if (b) {
                    val state = WebScriptPutState()
                    state.sign = s.sign
                    state.runat = s.runat
                    // New states start at 0, and the Start/Body/CompleteScriptPutCallback classes set them to 3.
                    state.state = 0
                    item.add(state)
                }
            }
            // Only a built list is stored; the empty-sign case returns earlier.
            scriptCache[pageSign] = item
        }
        return item
    }

    fun setupActionMode(web: WebKt, mode: ActionMode?, pageSign: Int): ActionMode? {

        // Menu order is copy, then paste when offered, then search, then translate.
        // MenuClickListener recognises items only by these titles, so the strings must stay
        // identical.
        val title = mutableListOf<String>();
        title.add(App.getStringRes(R.string.copy));
        // Paste is offered only when pageSign is 9 and the first clipboard item has text. Errors
        // reading the clipboard count as empty.
        if (pageSign == 9) {
            val clipboard: String
            clipboard = try {
                val cm = App.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val p = cm.primaryClip
                if (p != null && p.itemCount > 0) {
                    val item = p.getItemAt(0)
                    item?.text?.toString() ?: ""
                } else {
                    ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            if (!clipboard.isEmptyText())
                title.add("粘贴")
        }

        title.add(App.getStringRes(R.string.search))
        title.add("翻译")

        // The existing menu is cleared and rebuilt, and every item shares one listener type bound
        // to web. A null mode returns null.
        mode?.apply {
            val t = menu
            t.clear()
            for (i in title.indices) {
                t.add(title[i])
            }
            for (i in 0 until t.size()) {
                t.getItem(i).setOnMenuItemClickListener(MenuClickListener(web))
            }
            return mode
        }
        return null
    }

    /*
        关闭元素审查
     */
    fun closeElementDebug(page: WebPage) {
        // Calling this when no debug panel is open does nothing.
        if (page.mElementDebugCodeView == null)
            return
        // The listener is detached and the field cleared before debug mode is closed, so later
        // element selections have no panel to update.
        page.mRoot.removeView(page.mElementDebugCodeView)
        page.mWeb?.nElementSelectCallbackListener = null
        page.mElementDebugCodeView = null
        page.mWeb?.closeElementDebugMode()
        // The web view must also be a View. If it was left GONE, it is shown again.
        val webView = page.mWeb as View
        if (webView.visibility == View.GONE) {
            webView.visibility = View.VISIBLE
        }
        // The swipe container, or the frame when there is no swipe container, is re-anchored below
        // the status bar. The BELOW rule is replaced, undoing an anchor set under another panel.
        page.mSwipe.let {
            if (it != null) {
                (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
            } else {
                page.mFrame?.let {
                    (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
                }
            }
        }

    }

    /*
       菜单监听器
     */
    class MenuClickListener : MenuItem.OnMenuItemClickListener {

        private val web: WebKt

        constructor(mWeb: WebKt) {
            web = mWeb
        }

        /**
         * Copy, translate and search do not read the selection here. They call enableSelectText
         * with mode 1, 2 or 3, and the page reports the selected text back through
         * longTextCallBack.
         */
        override fun onMenuItemClick(item: MenuItem): Boolean {
            val title = item.title as String
            if (title == App.getStringRes(R.string.copy)) {
                WebUtils.enableSelectText(web, 1)
            } else if (title == "粘贴") {
                // Paste inserts the app's copy content at the page's cursor as HTML, then reports
                // the same content with type 4.
                val js = "document.execCommand('insertHTML',false,window.webmx.getCopyContent());" + "window.webmx.longTextCallBack(4,window.webmx.getCopyContent());"
                web.evaluateJavascript(js)
                App.log("puzz", 134)
            } else if (title == "暂停") {

            } else if (title == "翻译") {
                WebUtils.enableSelectText(web, 2)
            } else if (title == App.getStringRes(R.string.search)) {
                WebUtils.enableSelectText(web, 3)
            }
            // Returning true marks the click as handled for every item, including ones no branch
            // matches.
            return true;
        }

    }

    /*
        打开视频
    */
    fun openVideo(ctx: Context, pkName: String?, url: String, failMessage: String?): Boolean {
        try {
            var i = Intent(Intent.ACTION_VIEW);
            if (pkName != null)
                i.setPackage(pkName)
            i.setDataAndType(Uri.parse(url), "video/*");
            ctx.startActivity(i)
            return true;
        } catch (e: Exception) {
            if (failMessage != null)
                App.toast(failMessage);
            return false;
        }
    }

    /*
    使网页元素可选择
     */
    fun enableSelectText(web: WebKt, mode: Int) {
        // The script turns text selection and the context menu back on in the document and,
        // recursively, in its iframes. It calls longTextCallBack(5,'v'), then reports mode with
        // the selected text. A non-empty selection in a later iframe replaces the one from the
        // outer document.
        val js =
            "function selectEnable(document) {    document.oncontextmenu = new Function(\"if(event){event.returnValue=true;}\");    document.onselectstart = new Function(\"if(event){event.returnValue=true;}\");    let frames = document.getElementsByTagName(\"iframe\");    if (frames.length > 0) {        for (var i = 0; i < frames.length; i++) {            document = frames[i].contentDocument;            selectEnable(document);        }    }}function selectTxt(document) {    let rtnTxt = \"\";    rtnTxt = document.getSelection ? document.getSelection().toString() : document.selection.createRange().text;    let frames = document.getElementsByTagName(\"iframe\");    if (frames.length > 0) {        for (var i = 0; i < frames.length; i++) {            document = frames[i].contentDocument;            let sltTxt = selectTxt(document);            if (sltTxt != \"\") {                rtnTxt = sltTxt;            }        }    }    return rtnTxt;}(function(){window.webmx.longTextCallBack(5,'v');    selectEnable(document);    window.webmx.longTextCallBack($mode,selectTxt(document));})()"
        web.evaluateJavascript(js)
    }

    /*
        注入脚本，先加载其依赖的远程脚本
     */
    fun putScript(web: WebKt, item: ScriptItem, listener: () -> Unit) {
        // All work runs in the background, including the network fetches of the require list.
        App.runInBackground {
            val builder = StringBuilder()
            for (url in item.require) {
                // The cache directory is created, if needed, before each DiskCache read or write.
                val dir = File(AppInfo.cachePath)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val cache = DiskCache("net")
                var code: String? = cache.readCache(url)
                // On a cache miss the script is fetched with a 15-second connect timeout. Any
                // failure gives null, and the dependency is skipped.
                if (code == null) {
                    code = try {
                        val headers = LinkedHashMap<String, String>()
                        headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                        headers["User-Agent"] = AppInfo.webviewUa
                        val call = RequestCall(GetRequest(url, null, null, headers, 0))
                        call.connTimeOut(15000L)
                        call.execute().body()!!.string()
                    } catch (e: Exception) {
                        null
                    }
                    // Only fetched bodies longer than 100 characters are written to the cache, so
                    // short or failed responses are fetched again next time.
                    if (code != null && code.length > 100) {
                        cache.writeCache(url, -1L, code)
                    }
                }
                if (!code.isEmptyText()) {
                    builder.append(code)
                    builder.append("\n\n")
                }
            }
            // Dependencies come first, each followed by a blank line, and the script's own code
            // comes last. The whole text is evaluated in one call, and the listener runs after
            // that call returns.
            web.evaluateJavascript(builder.append(item.code).toString())
            listener()
        }
    }

    /*
       网页翻译：注入 assets/google/config.js
    */
    fun fanyi(web: WebKt) {
        // If the asset cannot be read (a null result), nothing is evaluated.
        web.evaluateJavascript(cn.nr19.u.utils.UFile.getAssets2String(App.ctx, "google/config.js") ?: return)
    }

    /*
       IDM下载器
    */
    fun openInIdm(url: String?): Boolean {
        // Returns true once the start is handed to runOnBrowserActivity. A null url is still put
        // into the intent as its text.
        try {
            var sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.setPackage("idm.internet.download.manager.plus")
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, url)
            App.runOnBrowserActivity {
                it.startActivity(sendIntent)
            }

            return true;
        } catch (e: Exception) {
            App.toast("无法调用IDM下载器，请确认是否已安装")
        }
        return false;
    }

    /*
        对象函数回调
     */
    class OpenThirdUrlAndGoBackAction(val url: String?) : (AppCompatActivity) -> Unit {
        override fun invoke(p1: AppCompatActivity) {
            try {
                // The elvis binds tighter than >=, so this reads (url?.length ?: 0) >= 5. Null or
                // shorter URLs are not opened.
                if (url?.length ?: 0 >= 5) {
                    val brw = Intent()
                    brw.action = Intent.ACTION_VIEW
                    brw.data = Uri.parse(url!!)
                    //在对应应用程序中打开
                    p1.startActivity(brw)
                }
                // goBack runs after the open, or when the URL was too short. If startActivity
                // throws, the exception is swallowed and goBack is skipped.
                Manager.goBack()
            } catch (e: Exception) {

            }
        }
    }

    /*
        对象函数回调
     */
    class OpenThirdUrlAction(val url: String?) : (AppCompatActivity) -> Unit {
        override fun invoke(p1: AppCompatActivity) {
            try {
                // Same 5-character minimum as OpenThirdUrlAndGoBackAction, without going back.
                // Failures are only printed.
                if (url?.length ?: 0 >= 5) {
                    val brw = Intent()
                    brw.action = Intent.ACTION_VIEW
                    brw.data = Uri.parse(url!!)
                    //在对应应用程序中打开
                    p1.startActivity(brw)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /*
        对象函数回调
     */
    class ShowThirdAppTipsAction(val enableTipsListener: (Boolean) -> Unit) : () -> Unit {
        override fun invoke() {
            App.runOnBrowserActivity {
                // The tips listener is always called with true, and only once a browser activity
                // is available.
                enableTipsListener(true)
            }
        }
    }

    /*
        对象函数回调
     */
    class CopyLongClickTextAction(val text: String) : (BrowserActivity) -> Unit {
        override fun invoke(p1: BrowserActivity) {
            // The text goes to the clipboard of the given activity, followed by a toast.
            AppUtils2.copyToClipboard(p1, text);
            App.toast("已复制");
        }
    }

    class ElemDebugSelectListener(val page: WebPage): OnElementSelectCallbackListener {
        override fun select(type: Int, code: String) {
            // Runs on the current activity. Type 0 fills the panel with the selected element's
            // code, type 1 with its parent's. Other types are ignored, and nothing happens when no
            // panel exists.
            App.runOnCurrentActivity {
                when(type){
                    0 -> page.mElementDebugCodeView?.setData(code)
                    1 -> page.mElementDebugCodeView?.setPatent(code)
                }
            }
        }
    }

    /*
        对象函数回调
     */
    class HideElementRuleAction(val rule: AdReg,val web: WebKt) : (AppCompatActivity) -> Unit {
        override fun invoke(p1: AppCompatActivity) {
            // A rule without a selector injects nothing.
            if ( rule.e.isEmptyText()) return;

            // rulexxx is a placeholder for the selector, which sits inside a double-quoted JS
            // string and is passed through escapeChars with the double quote. Each match gets an
            // inline style of display:none!important, replacing any style it had.
            var script = ("var ls = document.querySelectorAll(\"rulexxx\");\n" +
                    "            if(ls.length > 0){\n" +
                    "                for (var i = 0;i<ls.length;i++){\n" +
                    "                    ls[i].setAttribute('style', 'display:none!important');\n" +
                    "                }\n" +
                    "            }")
                .replace("rulexxx",
                    escapeChars(rule.e, "\"")
                )

            web.evaluateJavascript(script);
        }
    }

    /*
        对象函数回调
     */
    class StartScriptPutCallback(val state: WebScriptPutState) : () -> Unit {
        override fun invoke() {
            // 3 is the value that moves a state past the 0 given by matchScripts.
            state.state = 3;
        }
    }

    /*
        对象函数回调
     */
    class BodyScriptPutCallback(val state: WebScriptPutState) : () -> Unit {
        override fun invoke() {
            // Same transition to 3 as StartScriptPutCallback, for the body stage.
            state.state = 3;
        }
    }

    /*
        对象函数回调
     */
    class CompleteScriptPutCallback(val state: WebScriptPutState) : () -> Unit {
        override fun invoke() {
            // Same transition to 3, for the complete stage.
            state.state = 3;
        }
    }

    /*
        对象函数回调
     */
    class StartDownloadIntentAction(val intent: Intent) : (BrowserActivity) -> Unit {
        override fun invoke(p1: BrowserActivity) {
            p1.startActivity(intent)
        }
    }

    /*
        对象函数回调
     */
    class OpenDownloadUrlAction(val downUrl: String?) : (BrowserActivity) -> Unit {
        override fun invoke(p1: BrowserActivity) {
            try {
                // Same 5-character minimum as the other URL actions. An exception from a missing
                // handler is only printed.
                if (downUrl?.length ?: 0 >= 5) {
                    val brw = Intent()
                    brw.action = Intent.ACTION_VIEW
                    brw.data = Uri.parse(downUrl!!)
                    p1.startActivity(brw)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 文本搜索
     */
    fun showTextSearch(
        ctx: Context, page: WebPage
    ) {
        // Only one find bar per page; a second call returns early.
        if (page.mTextSearceView != null) {
            return;
        }

        val web = page.mWeb ?: return;

        val view = View.inflate(ctx, R.layout.page_web_text_search, null)

        val etText = view.findViewById<EditText>(R.id.searchtextInputTd)
        // Every edit reruns the find with the new text. Clearing the field searches for "", which
        // removes the highlights.
        etText.addTextChangedListener(SearchTextWatcher(web))

        val etMsg = view.findViewById<TextView>(R.id.searchtextTtmsg)
        // The counter starts at "0/0" until the find listener reports results.
        etMsg.text = "0/0"

        page.mTextSearceView = view;

        // One listener serves the down, up and exit buttons and switches on the view id.
        val clickListener = SearchClickListener(web, ctx, etText, page);

        val downBtn = view.findViewById<View>(R.id.searchtextDown)

        downBtn.setOnClickListener(clickListener)

        val upBtn = view.findViewById<View>(R.id.searchtextUp)

        upBtn.setOnClickListener(clickListener)

        val exitBtn = view.findViewById<View>(R.id.searchtextExit)

        exitBtn.setOnClickListener(clickListener)

        // The result listener type depends on the web view kind. A web view that is neither kind
        // gets no listener, and the counter stays "0/0".
        if (web is MWebKt) {
            web.setFindListener(FindResultListener(etMsg))
        } else if (web is XWebKt) {
            web.setFindListener(
                X5FindResultListener(etMsg)
            )
        }

        // Searching for "" clears highlights left from an earlier search before the bar appears.
        web.findAllAsync("")

        // The bar gets this id before any container is anchored below it, because the BELOW rules
        // refer to it.
        view.id = R.id.frameSearchInput
        val param = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        param.addRule(RelativeLayout.BELOW, R.id.statebar)
        page.mRoot.addView(view, param)

        // The keyboard is toggled only when a swipe or frame container exists to re-anchor.
        page.mSwipe.let {
            if (it != null) {
                (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.frameSearchInput)
                AppUtils2.toggleKeyboard(ctx, etText, true)
            } else {
                page.mFrame?.let {
                    (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.frameSearchInput)
                    AppUtils2.toggleKeyboard(ctx, etText, true)
                }
            }
        }
    }

    /**
     * 文本搜索（旧版网页页面）：the find bar of the older web page, which builds it itself.
     */
    @JvmStatic
    fun showTextSeraech(ctx: Context, page: cn.nr19.mbrowser.view.main.pageview.web.WebPage) {
        // Both the find bar and its state are handled by the older page itself.
        page.startSearchText()
    }

    /**
     * 元素审查（旧版网页页面）：opens the older web page's element debug tools.
     */
    @JvmStatic
    fun showElementToolbar(ctx: Context, page: cn.nr19.mbrowser.view.main.pageview.web.WebPage) {
        page.openElementDebugTools()
    }

    class SearchClickListener(
        val web: WebKt,
        val context: Context,
        val text: EditText,
        val page: WebPage
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                // true searches forward, false backward.
                R.id.searchtextDown -> web.findNext(true)
                R.id.searchtextUp -> web.findNext(false)
                // The reverse of showTextSearch: highlights cleared, keyboard toggled, bar removed
                // and the container anchored below the status bar again. The keyboard is toggled
                // even when the bar is already gone.
                R.id.searchtextExit -> {
                    //退出搜索则清空高亮
                    web.findAllAsync("")
                    AppUtils2.toggleKeyboard(context, text, true)

                    if (page.mTextSearceView == null)
                        return;

                    page.mRoot.removeView(page.mTextSearceView)
                    page.mTextSearceView = null

                    page.mSwipe.let {
                        if (it != null) {
                            (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
                        } else {
                            page.mFrame?.let {
                                (it.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
                            }
                        }
                    }

                }
            }
        }
    }

    class X5FindResultListener(val textView: TextView) : IX5WebViewBase.FindListener {
        override fun onFindResultReceived(p0: Int, p1: Int, p2: Boolean) {
            // p0 is the active match index and p1 the total. The active index counts from zero, so
            // the first match reads "0/N". Partial counts are shown while counting continues.
            textView.text = "${p0}/${p1}"
        }
    }

    class FindResultListener(val textView: TextView)
        : android.webkit.WebView.FindListener {
        override fun onFindResultReceived(p0: Int, p1: Int, p2: Boolean) {
            // Same display as X5FindResultListener, for the platform WebView.
            textView.text = "${p0}/${p1}"
        }
    }

    class SearchTextWatcher(val web: WebKt) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Searching after each change keeps highlights and count in step with the field.
            web.findAllAsync(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {

        }


        override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {

        }
    }

    /*
        以下为旧版网页内核（mweb.MWebView、xweb.XWebView 与 c.WebHelper）调用的函数
     */

    /** 长按文本菜单的功能：复制、翻译、搜索、粘贴（与网页中 window.webmx.longTextCallBack 的 type 对应） */
    const val longtext_copy = 1
    /**
     * These values are the type numbers that window.webmx.longTextCallBack passes back into
     * longClickFun.
     */
    const val longtext_yi = 2
    const val longtext_search = 3
    const val longtext_paste = 4

    /** 各网页（以网址 MD5 为键）已匹配的脚本及其注入状态 */
    private val pageScriptStates = ConcurrentHashMap<String, MutableList<MWebScriptPutState>>()

    /**
     * 当长按文本时，以 复制/粘贴/搜索/翻译 替换系统菜单；粘贴只在长按输入框且剪贴板有内容时提供
     */
    @JvmStatic
    fun resolveActionMode(web: MWeb, mode: ActionMode?, longtext: Int): ActionMode? {
        // Paste is offered only when the press hit an editable field and the clipboard text is
        // non-empty.
        val items = mutableListOf("复制")
        if (longtext == android.webkit.WebView.HitTestResult.EDIT_TEXT_TYPE
            && !cn.nr19.u.utils.J.empty(cn.nr19.u.utils.Fun.system_getCopyText(MApp.ctx))) {
            items.add("粘贴")
        }
        items.add("搜索")
        items.add("翻译")
        if (mode != null) {
            val menu = mode.menu
            menu.clear()
            for (name in items) menu.add(name)
            for (i in 0 until menu.size()) {
                // Titles are compared as literal strings, so they must match the names added
                // above.
                menu.getItem(i).setOnMenuItemClickListener { menuItem ->
                    when (menuItem.title.toString()) {
                        "复制" -> getSelectedData(web, longtext_copy)
                        "粘贴" -> {
                            // Gson turns the clipboard text into a quoted, escaped JSON string,
                            // which is also a valid JS literal. a"b becomes "a\"b" and an empty
                            // clipboard gives "". The same literal is inserted and reported with
                            // the paste type.
                            val copy = Gson().toJson(cn.nr19.u.utils.Fun.system_getCopyText(MApp.ctx) ?: "")
                            web.evaluateJavascript("document.execCommand('insertHTML',false,$copy);window.webmx.longTextCallBack($longtext_paste,$copy);")
                        }
                        "翻译" -> getSelectedData(web, longtext_yi)
                        "搜索" -> getSelectedData(web, longtext_search)
                    }
                    // true marks every item click as handled.
                    true
                }
            }
        }
        // mode is returned as given, including when it is null.
        return mode
    }

    /** 取网页中选中的文本，经 window.webmx.longTextCallBack(type,text) 交回 longClickFun */
    private fun getSelectedData(web: MWeb, longtext: Int) {
        // Selection sources are tried in order: window.getSelection, document.getSelection, then
        // document.selection. The type number is written into the script as a literal.
        web.evaluateJavascript("" +
                "(function getSelectedText() {" +
                "   var txt = '';" +
                "   var type = " + longtext + ";" +
                "   if (window.getSelection != null) {" +
                "      txt = window.getSelection().toString();" +
                "   } else if (window.document.getSelection) {" +
                "       txt = window.document.getSelection().toString();" +
                "   } else if (window.document.selection) {" +
                "       txt = window.document.selection.createRange().text;" +
                "   }" +
                "   window.webmx.longTextCallBack(type,txt);" +
                "})()")
    }

    /**
     * 长按文本菜单的功能（粘贴已在网页中完成，这里不再处理）
     */
    @JvmStatic
    fun longClickFun(type: Int, text: String?) {
        // Paste needs no work here because the page already inserted the text. Unknown types are
        // ignored.
        when (type) {
            longtext_copy -> {
                cn.nr19.u.utils.Fun.system_copy(MApp.ctx, text)
                MApp.echo("已复制")
            }
            longtext_yi -> cn.nr19.mbrowser.fn.old.function.FunUtils.fanyi(text)
            longtext_search -> MManager.showSearchFrame(text)
        }
    }

    /**
     * 网页 document.readyState 变化：loading、interactive 为开始（注入开始时的脚本），complete 为完成；
     * 其他值不改变状态
     */
    @JvmStatic
    fun stateChange(readyState: String?, state: State?): State? {
        // "interactive" and "loading" both map to start and "complete" to complete. Any other
        // value, including null, returns the state passed in.
        return when (readyState) {
            "loading", "interactive" -> State.start
            "complete" -> State.complete
            else -> state
        }
    }

    /**
     * 统一调用扩展安装器
     * @param type 0 口令，1 轻站，2 搜索引擎，5 脚本（s 为地址）
     */
    @JvmStatic
    fun install(type: Int, s: String) {
        // Types 0, 1 and 2 run their installer with an activity from MApp.run. Type 5 posts a load
        // of an m:script address to the handler. Other type values do nothing.
        when (type) {
            0 -> MApp.run { ac -> cn.nr19.mbrowser.core.utils.kouling.KoulingUtils.install(ac, s) }
            1 -> MApp.run { ac -> cn.nr19.mbrowser.utils.qm.QmUtils.install(ac, s) }
            2 -> MApp.run { ac ->
                cn.nr19.mbrowser.view.search.engine.EngineUtils.installAuto(ac, s) { ok ->
                    if (ok) cn.nr19.u.DiaTools.text(ac, "安装完成，进入搜索页即可切换使用。")
                    else cn.nr19.u.DiaTools.text(ac, "安装失败。")
                }
            }
            5 -> MApp.getHandler().post { MManager.load("m:script?url=$s") }
        }
    }

    /**
     * 网页脚本的 xmlhttp 请求（同步）：data 为 POST 的正文，header 为请求头的 JSON；
     * rid 与 tag 作为这次请求的 id 与 tag。返回响应的 JSON（XmlHttpItem），失败时返回 "404"
     */
    @JvmStatic
    fun xmlhttprequest(rid: Long, url: String?, method: String?, data: String?, header: String?, tag: String?): String {
        try {
            // The header JSON becomes a string map with each value converted by toString. Gson
            // reads JSON numbers as Double, so {"X":1} becomes "1.0". Invalid JSON sends the
            // request with no headers.
            val headers: Map<String, String>? = if (header.isNullOrEmpty()) null else try {
                @Suppress("UNCHECKED_CAST")
                (Gson().fromJson(header, Map::class.java) as Map<String, Any?>).mapValues { it.value.toString() }
            } catch (e: Exception) {
                null
            }
            // Only POST, in any case, sends data as the body; every other method, PUT included, is
            // sent as GET.
            val call = if ("POST".equals(method, true)) {
                // rid is narrowed with toInt(), so only its low 32 bits serve as the request id.
                RequestCall(PostStringRequest(url, tag, null, headers, data ?: "", null, rid.toInt()))
            } else {
                RequestCall(GetRequest(url, tag, null, headers, rid.toInt()))
            }
            val response = call.execute()
            // The call runs synchronously on the caller's thread. A missing body returns the
            // string "404" rather than a status.
            val body = response.body() ?: return "404"
            val item = XmlHttpItem()
            item.response = body.string()
            item.responseText = item.response
            // readyState is always 4 because the call has already finished.
            item.readyState = 4
            item.status = response.code()
            item.statusText = response.message()
            // finalUrl comes from the response's request, which is the last request when redirects
            // were followed.
            item.finalUrl = response.request().url().toString()
            // Headers are assigned by name, so a later header with the same name overwrites an
            // earlier value.
            for (n in 0 until response.headers().size()) {
                item.responseHeaders[response.headers().name(n)] = response.headers().value(n)
            }
            return Gson().toJson(item)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including a network error, returns "404".
            return "404"
        }
    }

    /**
     * 此网页（md5 为网址的 MD5）对应的脚本列表及注入状态；首次取时按网址匹配，之后取同一列表，
     * 以免同一脚本重复注入。脚本未开启或没有脚本时返回 null
     */
    @JvmStatic
    fun getScriptList(md5: String?, url: String?): List<MWebScriptPutState>? {
        // A null md5 returns null, and nothing is cached for it.
        if (md5 == null) return null
        // A cached list is returned whatever url is passed.
        pageScriptStates[md5]?.let { return it }
        // A null result is not cached, so a later call for the same md5 tries to match again.
        val list = cn.nr19.mbrowser.view.diapage.script.WebScriptUtils.getScriptList(url) ?: return null
        pageScriptStates[md5] = list
        return list
    }

    /**
     * 网页关闭或换了网址时，删除它的脚本注入状态
     */
    @JvmStatic
    fun removeScriptState(md5: String?) {
        // Removing the entry means the next getScriptList for this md5 matches again and starts
        // with fresh states.
        if (md5 != null) pageScriptStates.remove(md5)
    }

    /**
     * 应用广告过滤引擎的元素隐藏规则，并将命中数经 window.webmx.eqad 发送给网页
     * @param web 网页
     * @param rule 元素隐藏规则（et 为选择器）
     */
    @JvmStatic
    fun sengHideElementRule(web: MWeb, rule: AdgItem) {
        // The work is posted to MApp's handler, and an empty et injects nothing.
        MApp.getHandler().post {
            if (cn.nr19.u.utils.J.empty(rule.et)) return@post
            // The count goes to window.webmx.eqad only when at least one element matches, and
            // before the elements are hidden. rulexxx is replaced by the selector passed through
            // UText.zy with the double quote.
            val temp = "" +
                    "var ls = document.querySelectorAll(\"rulexxx\");\n" +
                    "if(ls.length > 0){\n" +
                    "    window.webmx.eqad(ls.length,\"\");\n" +
                    "    for (var i = 0;i<ls.length;i++){\n" +
                    "        ls[i].setAttribute('style', 'display:none!important');\n" +
                    "    }\n" +
                    "}"
            web.evaluateJavascript(temp.replace("rulexxx", cn.nr19.u.utils.UText.zy(rule.et, "\"")))
        }
    }

    /**
     * 翻译当前页：注入 assets/google/config.js
     */
    @JvmStatic
    fun fanyi(web: MWeb?) {
        // A null web view is ignored.
        if (web == null) return
        web.evaluateJavascript(cn.nr19.u.utils.UFile.getAssets2String(MApp.ctx, "google/config.js"))
    }

}
