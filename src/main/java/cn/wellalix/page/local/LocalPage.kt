/*
 * Turns an internal "m:" address into a page. createWithUrl gives the two extension screens their
 * own page types and stores any other address in a LocalPage's arguments, where onCreateView reads
 * it back. onCreateView first asks PageFactory for a frame keyed by the text after "m:" and, if it
 * gets one, places it in a RelativeLayout under a status bar. When the factory returns nothing, it
 * falls back to a fixed set of built-in pages chosen by the same key; these are returned bare,
 * with only the background colour set. extractPageKey and parseParams split the address into that
 * key and one key=value pair, and the held pageView is what the lifecycle overrides forward to.
 */
package cn.wellalix.page.local

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.pages.local.BackupsPage
import app.pages.local.BaseFramePage
import app.touch.PageFactory
import app.ui.substringAfter
import app.ui.substringAfterLast
import app.ui.substringBefore
import app.ui.substringBetween
import app.ui.toInt
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.Page
import cn.wellalix.page.StateBarView
import cn.wellalix.page.extensions_fq.ExtensionsEditPage
import cn.wellalix.page.extensions_fq.ExtensionsPage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ScriptUtils
import cn.nr19.mbrowser.R
import org.json.JSONObject
import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.RequestCall
import java.io.File
import java.io.FileInputStream

class LocalPage : Page() {

    companion object {
        /**
         * The key is the text after "m:", cut at "?", so "m:extensions-editing?x=1" yields
         * "extensions-editing". Only the two extension keys get their own page types; every other
         * address becomes a LocalPage whose url argument is read later in onCreateView.
         */
        @JvmStatic
        fun createWithUrl(url: String): Page {
            // 扩展管理、扩展编辑是单独的页面
            val key = substringAfter(url, "m:")?.let { substringBefore(it, "?") ?: it } ?: ""
            if (key == "extensions") return ExtensionsPage().apply { PAGE_URL = url; PAGE_NAME = PageFactory.getPageTitle(key) }
            if (key == "extensions-editing") return ExtensionsEditPage.newPage(url).apply { PAGE_NAME = PageFactory.getPageTitle(key) }
            val page = LocalPage()
            val bundle = Bundle()
            bundle.putString("url", url)
            page.arguments = bundle
            return page
        }
    }

    /**
     * The frame shown by this page. It is null until onCreateView builds it and again after
     * onDestroyView, which is why every lifecycle forward below uses a safe call.
     */
    var pageView: BaseFramePage? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing url returns the plain error layout and leaves PAGE_URL and pageView unset.
        val url = arguments!!.getString("url")
            ?: return View.inflate(inflater.context, R.layout.page_error, null) as TextView

            PAGE_URL = url
            // For example, "m:setup/a/b" gives "setup"; a null key becomes empty.
            var bpage = extractPageKey(url) ?: ""

        // Setup addresses name the real page after the slash: for "m:setup/a/b" the factory gets
        // "a/b" and "b", and the title is looked up with "a/b" rather than "setup".
        if (bpage == "setup") {
            pageView = PageFactory.createPage(ctx, substringAfter(url,"/") ?: "",substringAfterLast(url,"/") )
            bpage=substringAfter(url,"/") ?: ""
        }else{
            pageView = PageFactory.createPage(ctx, bpage, substringAfterLast(url,"/"))
        }
        PAGE_NAME = PageFactory.getPageTitle(bpage)
        // The built-in list runs only when the factory has no page. It switches on
        // extractPageKey(url) again, so a setup address matches here as "setup", not as the
        // rewritten key.
        if (pageView==null){
            when (extractPageKey(url)) {
                "wyrz", "logcat", "wagnyerizi", "网页日记"-> {
                    PAGE_NAME = getString(R.string.loadLogcat)
                    // parseParams returns null or a two-element array, so a non-null result always
                    // passes the size check. Only a sign=... query loads content; any other key
                    // leaves the log page empty, and no query at all shows the error view.
                    val params = parseParams(url)
                    if (params != null){
                        val page = LogcatLpage(inflater.context)
                        pageView = page
                        if (params.size >= 2){
                            when(params[0]){
                                "sign" ->{
                                    page.pageSign = params[1]
                                    page.loadContent()
                                }
                            }
                        }
                    }else{
                        return (View.inflate(inflater.context, R.layout.page_error, null) as TextView).apply {
                            text = url
                        }
                    }
                }
                "home" -> {
                    PAGE_NAME = getString(R.string.name_home)
                    pageView = HomeLpage(inflater.context, this)
                }
                "script", "脚本" -> {
                    PAGE_NAME = getString(R.string.webscript)
                    // The editor is created and assigned before the parameters are read, so an
                    // address without a usable query still opens an empty editor.
                    val page = ScriptErLpage(inflater.context)
                    pageView = page
                    val params = parseParams(url)
                    if (params != null) {
                        if (params.size >= 2) {
                            when (params[0]) {
                                "url" -> {
                                    // Progress shows 80 before the block is queued and is set to
                                    // 100 at the start of the block. The loading dialog stays up
                                    // until the request ends or fails.
                                    PAGE_PROGRESS = 80
                                    App.showLoadingDialog()
                                    App.runOnSingleThread2{
                                        PAGE_PROGRESS = 100
                                        var html: String? = null
                                        // params[1] is the script address. The GET sends the
                                        // webview user agent with a 15-second connect timeout, and
                                        // any failure, including a missing body, leaves html null.
                                        try {
                                            val map: LinkedHashMap<String,String> = LinkedHashMap()
                                            map["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                                            map["User-Agent"] = AppInfo.webviewUa
                                            val call = RequestCall(GetRequest(params[1], null, null, map, 0))
                                            call.connTimeOut(15000L)
                                            val body = call.execute()
                                            html = if (body.body() !== null) {
                                                body.body()!!.string()
                                            } else {
                                                null
                                            }
                                        }catch (e:Exception){
                                            // 加载失败时 html 保持为 null
                                        }
                                        // The dialog is closed on both outcomes, before html is
                                        // checked.
                                        App.closeLoadingDialog()//关闭加载
                                        if (html != null) {
                                            val info = cn.wellalix.utils.ScriptUtils.parseHeader(html!!)
                                            App.runOnBrowserActivity{
                                                // A header name also decides the target file:
                                                // backslashes become underscores and slashes become
                                                // percent signs, so a name a/b\c is stored as a/b_c
                                                // and its path is scriptPath + "a%b_c.js".
                                                if (info.name != ""){
                                                    info.name = info.name.replace("\\","_")
                                                    info.path = AppInfo.scriptPath + info.name.replace("/","%") + ".js"
                                                    // An exists check that throws counts as absent. An
                                                    // existing file is overwritten only through save2,
                                                    // when the confirm button is used; otherwise nothing
                                                    // is saved here and the editor is only filled.
                                                    if (try {
                                                            File(info.path).exists()
                                                        }catch (e:Exception){
                                                            false
                                                        }){
                                                        // 文件已存在，确认后覆盖
                                                        DiaUtils.text(
                                                            App.getStringRes(R.string.tips_fileExists2Replace),
                                                            App.getStringRes(R.string.confirm)
                                                        ) {
                                                            page.save2()
                                                        }
                                                    }
                                                }
                                                // With an empty header name, the script still goes
                                                // into the editor, just without a target path or
                                                // prompt.
                                                page.nItem = info
                                                page.fillFields()
                                                onRefreshPage()
                                            }
                                        } else {
                                            // A failed download only shows a message, and the
                                            // editor stays empty.
                                            DiaUtils.showMessage(App.getStringRes(R.string.err_load))
                                        }
                                    }
                                }
                                "file" -> {
                                    // The whole file is read into a buffer sized by available()
                                    // with a single read call. A missing or unreadable file is
                                    // parsed as empty text.
                                    var html:String? = null
                                    if (try {
                                            File(params[1]).exists()
                                        } catch (e: Exception) {
                                            false
                                        }) {
                                        try {
                                            FileInputStream(File(params[1])).use { fis ->
                                                val buffer = ByteArray(fis.available())
                                                fis.read(buffer)
                                                html = buffer.toString(Charsets.UTF_8)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            html = null
                                        }
                                    } else {
                                        html = null
                                    }
                                    val info = cn.wellalix.utils.ScriptUtils.parseHeader(html ?: "")
                                    page.nItem = info
                                    page.fillFields()
                                    // A file already under the script folder keeps its own path in
                                    // nItem. Any other file asks for confirmation, titled with the
                                    // script name, before save2.
                                    if (params[1].startsWith(AppInfo.scriptPath)){
                                        page.nItem.path = params[1]
                                    }else{
                                        DiaUtils.text(
                                            info.name,
                                            App.getStringRes(R.string.confirm)
                                        ) {
                                            page.save2()
                                        }
                                    }
                                }
                                "via" -> {
                                    try {
                                        // The via value is Base64 of a JSON object whose "code"
                                        // field is itself Base64 script text. "name" is required
                                        // and "url" defaults to "*"; any decode or JSON error
                                        // shows its text in a message.
                                        val jsobj = JSONObject(
                                            Base64.decode(params[1],Base64.DEFAULT).toString(
                                                Charsets.UTF_8))
                                        page.nItem = ScriptUtils.parseHeader(Base64.decode(jsobj.getString("code"),Base64.DEFAULT).toString(Charsets.UTF_8))
                                        page.fillFields()
                                        // These fields are written after fillFields, so they
                                        // replace any values it put there.
                                        page.mTitle.setText(jsobj.getString("name"))
                                        page.mMatch.setText( jsobj.optString("url", "*"))
                                        page.mCode.setText(page.nItem.code)
                                        DiaUtils.text(
                                            jsobj.getString("name"),
                                            App.getStringRes(R.string.confirm)
                                        ) {
                                            page.save2()
                                        }
                                    }catch (e:Exception){
                                        e.printStackTrace()
                                        DiaUtils.showMessage("ERROR:\n\n" + e.toString())
                                    }
                                }
                            }
                        }
                    }
                }
                "engine" -> {
                    PAGE_NAME = getString(R.string.engine_manager)
                    pageView = EngineManagerLpage(inflater.context)
                }
                "juhesousuo", "聚合搜索", "mso" -> {
                    PAGE_NAME = getString(R.string.mso)
                    val params = parseParams(url)
                    // The second value becomes the position; for example, "m:mso?p=3" opens
                    // position 3. The parameter name is never checked, and without a query the
                    // position is 0.
                    val position = if (params != null){
                        if (params.size >= 2){
                            toInt(params[1])
                        }else{
                            0
                        }
                    }else{
                        0
                    }
                    pageView = MsoEditLpage(position,inflater.context)
                }
                "beifen", "备份" -> {
                    PAGE_NAME = "备份"
                    pageView = BackupsPage(inflater.context)
                }
                "e2" ->{
                    PAGE_NAME = getString(R.string.e2debug)
                    // PAGE_URL is reset to the bare key, dropping any query. Only a text=... query
                    // fills netContent and the ttText view.
                    PAGE_URL = "m:e2"
                    pageView = E2DebugLpage(inflater.context).apply {
                        val params = parseParams(url)
                        if (params != null && params[0] == "text") {
                            netContent = params[1]
                            findViewById<TextView>(R.id.ttText).text = params[1]
                        }
                    }
                }
                "code" ->{
                    PAGE_NAME = getString(R.string.code)
                    // As with e2, the stored url drops the query. text=... loads the value itself,
                    // while sign=... finds a page by that value in the current window and loads
                    // its "code" content through the callback. Any other key, or no query, returns
                    // the error view.
                    PAGE_URL = "m:code"
                    val params = parseParams(url)
                    if (params != null){
                        val page = CodeLpage(inflater.context)
                        if (params.size == 2){
                            if (params[0] == "text"){
                                page.setCode(params[1])
                            }else if(params[0] == "sign"){
                                App.browserActivity!!.getCurrentWindow()?.findPage(params[1])?.getPageContent("code") {
                                    page.setCode(it)
                                }
                            }else{
                                return (View.inflate(inflater.context, R.layout.page_error, null) as TextView).apply {
                                    text = url
                                }
                            }
                            pageView = page
                        }
                    }else{
                        return (View.inflate(inflater.context, R.layout.page_error, null) as TextView).apply {
                            text = url
                        }
                    }
                }
                else -> {
                    return (View.inflate(inflater.context, R.layout.page_error, null) as TextView).apply {
                        text = url
                    }
                }
            }
            // 内置页面直接返回，不加状态栏，底色同其他页面
            return pageView?.apply { setBackgroundColor(App.getColor(R.color.back)) } ?: (View.inflate(inflater.context, R.layout.page_error, null) as TextView).apply {
                text = url
            }
        }

            // Factory pages reach this point. The container is made clickable so that it consumes
            // touches its children do not handle.
            val mydview = RelativeLayout(context)
            mydview.setBackgroundColor(App.getColor(R.color.back))

            val mstatebar = StateBarView(context)
            // This id is what the BELOW rule refers to, so it must be set before the rules are
            // added.
            mstatebar.id = R.id.statebar
            mydview.addView(mstatebar)

            // addView gives the child RelativeLayout parameters, which the casts below rely on.
            // The rules place the page under the status bar and stretch it between the start and
            // end edges.
            mydview.addView(pageView)//添加视图
            mydview.isClickable = true//添加点击
            (pageView!!.layoutParams as RelativeLayout.LayoutParams)
                .addRule(RelativeLayout.BELOW,R.id.statebar)//添加布局为状态栏下方
            (pageView!!.layoutParams as RelativeLayout.LayoutParams)
                .addRule(RelativeLayout.ALIGN_PARENT_START,RelativeLayout.TRUE)//起始边对齐
            (pageView!!.layoutParams as RelativeLayout.LayoutParams)
                .addRule(RelativeLayout.ALIGN_PARENT_END,RelativeLayout.TRUE)//结束边对齐

            return mydview
    }

    /**
     * Drops the frame along with the view; onCreateView always builds a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pageView?.removeAllViews()
        pageView = null
    }

    /**
     * 提取 m: 页面路径
     * 支持:
     * 1. m:aaa?x=y -> aaa
     * 2. m:aaa/xx -> aaa
     * 3. m:xxxx -> xxxx
     */
    fun extractPageKey(url: String): String? {
        // A "?" takes precedence over "/", so "m:aaa/bb?x=y" gives "aaa/bb". An address is cut at
        // a slash only when it has no query.
        return when {
            url.contains("?") || url.contains("/") -> substringBetween(url, "m:", if (url.contains("?")) "?" else "/")
            else -> substringAfter(url, "m:")
        }
    }

    /**
     * 解析 key 和 value
     */
    fun parseParams(url: String): Array<String>? {
        // Only the text after "?" is read, and it is split at "=". For example, "m:code?text=abc"
        // gives ["text", "abc"], and "m:x?a=1&b=2" keeps "1&b=2" as the value. No "?" or no "="
        // returns null.
        val res = arrayOf("", "")
        val keyStr = substringAfter(url, "?")
        if (keyStr != null) {
            when {
                keyStr.contains("=") -> {
                    res[0] = substringBefore(keyStr, "=") ?: ""
                    res[1] = substringAfter(keyStr, "=") ?: ""
                    return res
                }

            }
        }
        return null
    }

    public override fun onBack(): Boolean {
        // Back is handled only when the frame says so; with no frame, the press is left to the
        // caller.
        return pageView?.isBackHandled()?: false
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onReload() {
        // A reload is forwarded to the frame as onPageHide.
        pageView?.onPageHide()
    }

    override fun onResume() {
        super.onResume()
        // Each resume forwards onPageRecycle to the frame, if there is one.
        pageView?.onPageRecycle()
    }
}
