/*
 * Opens and runs 轻站 projects stored as folders under AppInfo.qmPath, each with a main.json and
 * module files at mou/<mouSign>.json, all parsed with Gson. A target string is routed through
 * loadTarget. An empty target falls back to the host's url variable, a "#" target runs a local
 * action, and any other target is read as a module file on the single background thread. The
 * private loadQm then merges the project's val map into the host variables and chooses a player
 * page, an HTML read page or a QrunPage by module type. openHome starts this chain from the
 * project's home module. createMou separately turns one module item into a view and queues its
 * InitFrameAction.
 */
package cn.wellalix.utils

import android.content.Context

import app.list.model.DataSource
import app.render.slist.SortListView as QvSortList
import app.ui.sortlist.SortListView
import app.variable.qm.QmSignSource
import app.browser.ext.qm.util.QmHostUtils
import app.qm.view.QmBaseView
import app.qm.view.listener.VisibilityListener
import app.net.util.StateRecorder
import app.net.state.findChildren
import app.net.state.getValueByKey
import app.ui.AppUtils2 as CodeUtils
import app.util.text.StringHelper
import app.ui.UrlParser
import app.web.page.QmWebPage

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.exten.qm.item.QmItemMainJson
import cn.wellalix.exten.qm.item.QmLocalTarget
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.exten.qm.mou.funs.html.QmHtml
import cn.wellalix.exten.qm.mou.funs.html.QmvHtmlRun
import cn.wellalix.exten.qm.mou.funs.player2.QmPlayer
import cn.wellalix.exten.qm.mou.funs.player2.QmvPlayer2Run
import cn.wellalix.exten.qm.mou.funs.text.QmvText
import cn.wellalix.exten.qm.mou.list.banner.QmvBanner
import cn.wellalix.exten.qm.mou.list.list.QmvList
import cn.wellalix.exten.qm.mou.list.tlist.QmvTList
import cn.wellalix.exten.qm.mou.panel.search.QmvSearchPanel
import cn.wellalix.exten.qm.mou.panel.tab.QmvTab
import cn.wellalix.exten.qm.mou.panel.vertivaltab.QmvVertivalTab
import cn.wellalix.exten.qm.run.InitFrameAction
import cn.wellalix.page.qm.QrunPage
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.videoplayer.item.E2VideoItem
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.netbug.NetItem
import cn.wellalix.utils.reader.ReadItem
import cn.nr19.mbrowser.fn.qm.mou.panel.vertical.QvVertical

import app.ui.AppUtils2

import java.io.File
import java.io.FileInputStream
import java.io.Serializable
import java.util.regex.Pattern

import kotlin.NoWhenBranchMatchedException

import org.litepal.R

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

/**
 * Holds no state of its own, so each call reads the project files from disk again.
 */
object QmManager {

    // The one manager, as callers reach it (QmManager.instance).
    @JvmField
    val instance: QmManager = this

    /**
     * Picks a view class from item.type. Types not listed here, such as 3, 6 or 36, return null
     * before any field is set or any init is queued.
     */
    fun createMou(
        ctx : Context ,
        newWindow : Boolean ,
        item : QmouItem ,
        host : QrunHostItem,
        eventListener : DataSource , errorListener: StateRecorder,

    addListener : VisibilityListener? = null):QmBaseView?{

        val qmBaseView: QmBaseView = when( item.type ){

            1->QmvList(ctx)
            2->QmvTList(ctx)
            4->QmWebPage(ctx)
            // Types 5 and 24 both use a class named SortListView, but from different packages: 24
            // uses the aliased app.render.slist one.
            5-> SortListView(ctx)
            7-> QmvText(ctx)
            8->QmvTab(ctx).apply {
                // Runs inside apply during construction, so addListener hears true for type 8 and
                // false for type 35 before the fields below are set.
                addListener?.onVisibleChanged(true)
            }
            23-> QvVertical(ctx)
            24-> QvSortList(ctx)
            33-> QmvBanner(ctx)
            //搜索面板
            34->QmvSearchPanel(ctx)


            35->QmvVertivalTab(ctx).apply {
                addListener?.onVisibleChanged(false)
            }
            else->
                return null
        }

        // These fields must all be set before InitFrameAction is queued below, because that init
        // runs on another thread and reads the view.
        qmBaseView.item = item
        qmBaseView.host = host
        qmBaseView.childVue = newWindow
        qmBaseView.event = eventListener
        qmBaseView.errorListener = errorListener
        // Each view gets a fresh VarHelper bound to the same errorListener.
        qmBaseView.varHelper = VarHelper( errorListener )

        App.runOnSingleThread(
            InitFrameAction(
                qmBaseView,host,item,errorListener
            )
        )
        // Returned right after queuing, so the caller may receive the view before InitFrameAction
        // has run on it.
        return qmBaseView
    }

    /**
     * The "firstQm" flag is written only when the user picks index 0, so declining shows the
     * dialog again on the next call. Once the flag is true, listener gets true at once on the
     * calling thread.
     */
    fun checkAgreement(listener : (Boolean)-> Unit ){
        if( !AppUtils2.getBoolean("firstQm",false) ){
            val s = StringBuilder("欢迎使用")
                .append(App.getStringRes(R.string.app_name))
                .append("，该功能‘轻站’主要面对技术者使用。开放的协议较多，相对比较特殊，因此使用轻站前必需要阅读了解并同意以下几点才可使用。")
                .append("\n\n1. 轻站仅限个人使用。一般主要用于API调试工作，因此会涉及网络协议，请勿用于非法操作。").append("\n\n2. 轻站相当于小程序框架、一个微型的软件系统。 ")
                .append(App.getStringRes(R.string.app_name))
                .append("仅提供该功能使用，不提供任何数据内容，亦不提供数据检验服务和在线存储服务。因此使用该功能时，需要用户承担因使用该功能所导致的所有风险，否则请勿使用该功能。")
                .append(
                    "\n\n3. 禁止利用此功能进行非法数据采集及买卖，否则一切后果由使用者承担。" +
                            "\n\n"
                ).toString()
            // The callback treats index 0 as agreement and every other index as refusal; listener
            // is invoked from that callback, not from checkAgreement itself.
            TextOptions(
                null, s,
                "同意",{ i ->
                    if( i == 0 ){
                        AppUtils2.putBoolean("firstQm",true )
                        listener.invoke(true)
                    }else{
                        listener.invoke(false)
                    }
                },"不同意"
            ).run{
                App.runOnCurrentActivity(this)
            }
        }else{
            listener.invoke(true)
        }
    }

    /**
     * 读入项目主文件数据
     */
    fun readMainJson(sign : String ): QmItemMainJson? {
        var json: QmItemMainJson? = null
        try {
            // The path is built by plain concatenation. For example, sign "abc" gives
            // "<qmPath>abc/main.json".
            val path = "${AppInfo.qmPath}$sign/main.json"
            // Any exception from exists(), such as a SecurityException, is treated as a missing
            // file.
            val exists = try {
                File( path ).exists()
            }catch ( e : Exception ){
                false
            }
            val s: String? = if( exists ){
                try {
                    // The buffer is sized from available() and filled by one read, then decoded as
                    // UTF-8.
                    FileInputStream(File( path )).use { fi ->
                        val b = ByteArray( fi.available() )
                        fi.read(b)
                        String(b, charset( "utf-8" ) )
                    }
                }catch ( e : Exception ){
                    e.printStackTrace()
                    null
                }
            }else{
                null
            }
            // A missing or unreadable file returns null with no message. Only a failure from the
            // Gson().b call shows the "damaged project" dialog.
            if( s == null ) return null

            // Gson returns null for empty text instead of throwing, so an empty main.json also
            // reaches the caller as null with no dialog.
            json = Gson().fromJson( s, QmItemMainJson::class.java )
        }catch ( e : Exception ){
            DiaUtils.showMessage("打开轻站失败\n\n项目已损坏")
        }
        return json
    }

    /**
     * 根据项目短符，读入模块数据
     */
    fun readMouItem( sign : String,mouSign : String ): QmouItem? {
        // For sign "abc" and mouSign "home" this is "<qmPath>abc/mou/home.json".
        val path = StringBuilder()
            .append(AppInfo.qmPath)
            .append(sign)
            .append("/mou/")
            .append(mouSign)
            .append(".json")
            .toString()
        val exists = try {
            File(path).exists()
        }catch ( e : Exception ){
            false
        }
        var item: QmouItem? = null
        // A missing file leaves item null with no message; loadTarget reports that case to the
        // user itself.
        if( exists ){
            try {
                val parser = Gson()
                val fileExists = try {
                    File(path).exists()
                }catch ( e : Exception ){
                    false
                }
                val s: String? = if( fileExists ){
                    try {
                        FileInputStream(File(path)).use { fi ->
                            val b = ByteArray( fi.available() )
                            fi.read(b)
                            String(b, charset( "utf-8" ) )
                        }
                    }catch ( e : Exception ){
                        e.printStackTrace()
                        null
                    }
                }else{
                    null
                }
                // If the read failed, s is null and Gson returns null for it, so a read error
                // looks the same to the caller as a missing file.
                item = parser.fromJson( s,QmouItem::class.java )
            }catch ( e : Exception ){
                // 读取或解析失败时返回 null
            }
        }
        return item
    }

    /**
     * Serialized form used by OpenBookmarkAction, which passes qm, target and host to
     * QrunPage.create in that order; all three start as empty strings.
     */
    class QmBookmarkDataClass : Serializable {
        var qm : String = ""
        var target : String = ""
        var host : String = ""
    }

    /**
     * 执行一个链接，可用来从网络，本地功能，轻站模块加载内容
     * - [target] 为空时使用数据源中的 url，以 q: 开头时截取后重新作为目标加载
     * - [target] 以 # 开头代表调用本地功能
     */
    fun loadTarget(
        itemSign : String,
        target: String,
        host:QrunHostItem?
    ){
        //如果目标为空,且输入数据源不为空
        if( target.isEmpty() && host != null ){
            // Takes the first variable whose a is "url", trimmed. With no vars or no such entry it
            // is "", which fails the q: test and goes to Manager.loadUrl.
            var url = host
                .vars
                ?.firstOrNull { it.a == "url" }
                ?.v?.trim()?: ""
            // For "q:detail?id=5&p=2", url becomes "detail?id=5&p=2". rea is
            // StringHelper.substringBefore's result for "?", or url itself when that is null. The
            // loop below sets id=5 and p=2 in host.vars.
            if( url.startsWith("q:") ){
                //去除头部前缀
                url = url.substring(2)
                //去除参数
                val rea = StringHelper
                    .substringBefore(url,"?") ?: url
                // The name after ?, & or | (the class also holds |) is letters and digits, and the
                // value runs to the next &. For "detail?id=5&p=2" it matches id/5, then p/2.
                val p = java.util.regex.Pattern.compile("[\\?|\\&]([a-zA-Z0-9]+)=([^\\&]+)",Pattern.CASE_INSENSITIVE)
                val m = p.matcher(url)
                matchLoop@ while ( m.find() ){
                    if( m.groupCount() == 2  ){
                        val it = OItem()
                        val n = m.group(1)
                        if( n != null ){
                            it.a = n
                            it.v = m.group(2)?: ""
                            val vars: MutableList<OItem> = host.vars ?: ArrayList()
                            // A variable whose name matches by AppUtils2.isEquals takes the new
                            // value, and the label jumps to the next match. Only names not found
                            // are appended.
                            for( vs in vars ){
                                if( AppUtils2.isEquals(vs.a, it.a) ){
                                    vs.v = it.v
                                    continue@matchLoop
                                }
                            }
                            vars.add(it)
                        }
                    }
                }
                // The query values are merged into host.vars before this call. A non-empty rea
                // then takes the local or module branch.
                loadTarget(itemSign,rea,host)
            }else{
                // Ordinary URLs, and an empty url, go straight to the browser.
                Manager.loadUrl(url)
            }
        }else if( !AppUtils2.isEmpty(itemSign) && !AppUtils2.isEmpty(target) ){
            //如果目标是本地调用
            if( target.substring(0 ,1) == "#" ){
                try {
                    val local = QmLocalTarget.valueOf( target.substring(1) )
                    val url = host!!
                        .vars
                        ?.firstOrNull { it.a == "url" }
                        ?.v
                    val name = host
                        .vars
                        ?.firstOrNull{ it.a == "name" }
                        ?.v
                    // The branch is picked by ordinal, so the order of QmLocalTarget's constants
                    // decides which action runs.
                    when( local.ordinal ){
                        //打开网址
                        0, 4 ->{
                            if( !AppUtils2.isEmpty(url) ){
                                if( url != null ) Manager.loadUrl(url)
                                return
                            }
                            App.toast("目标地址是空的.")
                            return
                        }
                        // Returning here keeps ordinal 1 from falling through to the module load
                        // below.
                        1 ->{
                            if( AppUtils2.isEmpty(url) ) {
                                App.toast("目标地址是空的.")
                                return
                            }
                            // 该目标暂无操作
                            return
                        }
                        //原生在线播放器
                        2 ->{
                            if( AppUtils2.isEmpty(url) ) {
                                App.toast("目标地址是空的.")
                                return
                            }
                            // The page title is the name variable, or the url when name is absent.
                            // The floating player below uses the same fallback.
                            App.runOnBrowserActivity {
                                it.addPage(
                                    VideoPage.createFromUrl(
                                        name?: url!!,
                                        url!!,
                                        true
                                    )
                                )
                            }
                            return
                        }
                        //悬浮窗播放器
                        3 ->{
                            if( AppUtils2.isEmpty(url) ) {
                                App.toast("目标地址是空的.")
                                return
                            }
                            FloatPlayerUtils.start(
                                name?:url!!,
                                url!!
                            )
                            return
                        }
                        //搜索
                        5 ->{
                            // Searches the name variable; with no name nothing happens, and url is
                            // not checked for this ordinal.
                            App.runOnBrowserActivity {
                                name?.let{ name ->
                                    Manager.searchSogou(
                                        name,false
                                    )
                                }
                            }
                            return
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                    //执行本地功能出错时按模块加载
                }catch ( e : Exception ){
                    // Any failure in the local branch ends here, including a null host at host!!.
                    // The code then falls through and loads the full "#..." target as a module
                    // file.
                    e.printStackTrace()
                }
            }
            // Both file reads run on the single background thread. A missing module shows a
            // message, but a missing or unreadable main.json stops silently here.
            App.runOnSingleThread {
                val mou = readMouItem(itemSign, target)
                if( mou == null ){
                    DiaUtils.showMessage("找不到项目模块《$target》，请确认是否已设置。")
                }else{
                    val json = readMainJson(itemSign)
                    if( json != null ){
                        // This is the only call of the private loadQm, and it passes false, so
                        // that method adds pages instead of showing them in a new window.
                        loadQm(json, mou, host, false)
                    }
                }
            }
        }else{
            // Reached when itemSign is empty, or when target is empty and host is null.
            App.toast("未设定目标模块")
        }
    }

    /**
     * 合并项目变量到数据源后运行模块
     */
    private fun loadQm(
        json : QmItemMainJson,
        mou : QmouItem,
        host : QrunHostItem?,
        isNewWindow : Boolean
    ){
        // A null host becomes an empty QrunHostItem, so the project variables still have a list to
        // join.
        val hostItem = host ?: QrunHostItem()
        // Each key of main.json's val map overwrites a host variable with the same name, or is
        // appended. For example, val {"ua":"x"} with host vars [url] ends as [url, ua=x].
        for( key in json.`val`.keys ){
            val vars: MutableList<OItem> = hostItem.vars ?: ArrayList()
            val newItem = OItem(key, json.`val`[key])
            val old = vars.firstOrNull { AppUtils2.isEquals(it.a, newItem.a) }
            if( old != null ){
                old.v = newItem.v
            }else{
                vars.add(newItem)
            }
            // Writing the list back matters when hostItem.vars was null, since the ArrayList made
            // above would otherwise be dropped.
            hostItem.vars = vars
        }

        // The whole type switch runs on the browser activity. Each branch then posts further work
        // through App.runOnBrowserActivity.
        App.runOnBrowserActivity {
            when( mou.type ){
                //播放器模块
                22 ->{
                    val sign = json.sign
                    val item = E2VideoItem()
                    item.qmSign = sign
                    item.vars = mou.vars
                    item.prevVars = hostItem.vars
                    item.name = hostItem
                        .vars
                        ?.firstOrNull { it.a == "name" }
                        ?.v ?: ""
                    item.url = hostItem
                        .vars
                        ?.firstOrNull { it.a == "url" }
                        ?.v ?: ""
                    // A url not starting with "http" ("https" also passes) is resolved against the
                    // net url. An empty one first takes the net url itself.
                    if( !item.url.startsWith("http") && hostItem.net != null ){
                        if( item.url == "" ){
                            item.url = hostItem.net!!.url ?: ""
                        }
                        item.url = UrlParser.resolveUrl(item.url, hostItem.net!!.url)
                    }

                    // Fewer than three entries in the "sort" child counts as no list interface;
                    // otherwise all five keys are read from that same list.
                    val list = findChildren(mou.ins, "sort") ?: ArrayList()
                    if( list.size < 3 ){
                        DiaUtils.showMessage("《${mou.sign}》未设定列表接口")
                    }else{
                        item.e2_list_catalog = getValueByKey(list, "sort")?.toString() ?: ""
                        item.e2_list_catalog_name = getValueByKey(list, "s_name")?.toString() ?: ""
                        item.e2_list_item = getValueByKey(list, "list")?.toString() ?: ""
                        item.e2_list_item_name = getValueByKey(list, "name")?.toString() ?: ""
                        item.e2_list_item_url = getValueByKey(list, "url")?.toString() ?: ""

                        val con = findChildren(mou.ins, "con")
                        if( con != null ){
                            item.webParserPutScript = getValueByKey(con, "putjs") ?: ""
                            item.playUrlRegex = getValueByKey(con, "playurl_regex") ?: ""
                            item.parserHeader = getValueByKey(con, "header") ?: ""
                        }
                        val api = findChildren(mou.ins, "api")
                        if( api != null ){
                            item.e2VideoUrl = getValueByKey(api, "videoUrl") ?: ""
                        }
                        val info = findChildren(mou.ins, "info")
                        if( info != null ){
                            item.e2_info = getValueByKey(info, "info")?.toString() ?: ""
                        }
                        // A bad attr JSON is only logged and leaves isWebPraser as E2VideoItem set
                        // it; a parsed one stores the opposite of player.bxt.
                        try {
                            val player = Gson().fromJson(mou.attr, QmPlayer::class.java)
                            if( player != null ){
                                item.isWebPraser = !player.bxt
                            }
                        }catch ( e1 : Exception ){
                            e1.printStackTrace()
                        }
                        if( mou.host == null ){
                            App.toast("播放器未定义数据源")
                        }else{
                            // Errors recorded while resolving go to an anonymous StateRecorder
                            // that nothing here reads. The host variables are put into the helper
                            // before resolveHostValue runs.
                            val helper = VarHelper(object : StateRecorder() {})
                            helper.putEns(hostItem.vars)
                            val hostData = QmHostUtils.resolveHostValue(mou.host!!, hostItem, helper, QmSignSource(sign))
                            // A String result becomes item.code and a NetItem becomes item.net.
                            // Any other result, null included, stops with the invalid-source toast
                            // and opens no player.
                            if( hostData is String ){
                                item.code = hostData
                            }else{
                                if( hostData !is NetItem ){
                                    App.toast("播放器所定义数据源无效")
                                    return@runOnBrowserActivity
                                }
                                item.net = hostData
                            }
                            App.runOnBrowserActivity(QmvPlayer2Run(isNewWindow, item))
                        }
                    }
                }
                //网页模块
                32 ->{
                    val sign = json.sign
                    val item = ReadItem()
                    try {
                        val html = Gson().fromJson(mou.attr, QmHtml::class.java)
                        if( html != null ){
                            item.body = html.body
                            item.head = html.head
                        }
                        App.log("c")
                        item.inVars.addAll(findChildren(mou.ins, "t") ?: ArrayList())
                        item.inVars.addAll(mou.vars)
                        item.name = getValueByKey(hostItem.vars, "name") ?: ""
                        item.url = getValueByKey(hostItem.vars, "url") ?: ""
                        item.hostVars.addAll(hostItem.vars)
                        // Checked only after the item is filled, so a missing host leaves the
                        // built item unused.
                        if( mou.host == null ){
                            App.toast("播放器未定义数据源")
                            return@runOnBrowserActivity
                        }
                        val helper = VarHelper(object : StateRecorder() {})
                        helper.putEns(hostItem.vars)
                        val hostData = QmHostUtils.resolveHostValue(mou.host!!, hostItem, helper, QmSignSource(sign))
                        if( hostData is String ){
                            item.host = hostData
                        }else{
                            if( hostData !is NetItem ){
                                App.toast("播放器所定义数据源无效")
                                return@runOnBrowserActivity
                            }
                            item.net = hostData
                        }
                        App.runOnBrowserActivity(QmvHtmlRun(isNewWindow, item))
                    }catch ( e1 : Exception ){
                        e1.printStackTrace()
                        DiaUtils.showMessage(e1.toString())
                    }
                }
                else ->{
                    // Other module types reach QrunPage through a file: the host is saved as JSON,
                    // and the page gets only the project sign, the module sign and hostSign.
                    App.runOnBrowserActivity {
                        val sign = json.sign
                        val mouSign = mou.sign
                        //将数据源保存为文件，页面按签名读取
                        FileUtils.createOrExistsDir(FileUtils.getFileByPath("${AppInfo.pendingTmpPath}host"))
                        // The hostSign mixes the current millis with a random number from 0 to
                        // 9999, so separate calls get separate files under pendingTmpPath/host.
                        val hostSign = CodeUtils.md5("q" + System.currentTimeMillis() + CodeUtils.random(0, 9999))
                        try {
                            // A failed write is only logged, and the page still opens with that
                            // hostSign.
                            FileIOUtils.writeFileFromString("${AppInfo.pendingTmpPath}host/$hostSign", GsonUtils.toJson(hostItem))
                        }catch ( e1 : Exception ){
                            e1.printStackTrace()
                        }
                        if( isNewWindow ){
                            // showPage is used for a new window and addPage otherwise.
                            it.showPage(QrunPage.create(sign, mouSign, hostSign))
                        }else{
                            it.addPage(QrunPage.create(sign, mouSign, hostSign))
                        }
                    }
                }
            }
        }
    }

    /**
     * 打开轻站项目（首页模块）
     */
    fun loadQm(sign: String) {
        // Drops openHome's Boolean result.
        openHome(sign)
    }

    /**
     * 打开轻站编辑器，qlId 为 -1 时新建
     */
    fun loadEditor(qlId: Long, sign: String) {
        // The editor page is added by LoadEditorAction when App.runOnBrowserActivity runs it.
        App.runOnBrowserActivity(LoadEditorAction(qlId, sign))
    }

    /**
     * - [sign] :  轻站项目签名
     * 打开项目首页模块
     */
    fun openHome(sign: String): Boolean {

        // Assigned on the failure paths that share the message at the end; paths that return early
        // show their own message.
        val s: String

        // Unlike readMainJson, this reads main.json itself and shows a message for each failure.
        val path = "${AppInfo.qmPath}$sign"
        val exists = try {
            File(path).exists()
        } catch (e: Exception) {
            false
        }
        if (exists) {
            var main: QmItemMainJson?
            val file = File("$path/main.json")
            val fileExists = try {
                file.exists()
            } catch (e: Exception) {
                false
            }
            val text = if (fileExists) {
                try {
                    FileInputStream(file).use { fi ->
                        val b = ByteArray(fi.available())
                        fi.read(b)
                        String(b, charset("utf-8"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }

            // Covers both a failed read (null) and an empty file; both end in the qm_buzaile
            // message.
            if (!AppUtils2.isEmpty(text)) {
                main = try {
                    Gson().fromJson(text, QmItemMainJson::class.java)
                } catch (e: Exception) {
                    val error = "解析轻站失败，项目可能已被损坏。。"
                    DiaUtils.showMessage(error)
                    return false
                }
                // home must be non-empty and a key of main.mou. Only then is it routed through
                // loadTarget with a null host, so a plain home goes to the module branch.
                return if (AppUtils2.isEmpty(main!!.home)) {
                    s = "未设定首页模块"
                    DiaUtils.showMessage(s)
                    false
                } else {
                    if (main.mou[main.home] != null) {
                        loadTarget(main.sign, main.home, null)
                        // true means the module load was queued, not that it succeeded. Any later
                        // failure is reported from the background thread.
                        true
                    } else {
                        s = "找不到首页模块《${main.home}》,请重新设定。"
                        DiaUtils.showMessage(s)
                        false
                    }
                }
            } else {
                s = App.getStringRes(cn.nr19.mbrowser.R.string.qm_buzaile)
            }
        } else {
            s = App.getStringRes(cn.nr19.mbrowser.R.string.qm_buzaile)
        }
        // Shows the qm_buzaile message when the folder or main.json is missing or unreadable.
        DiaUtils.showMessage(s)
        return false
    }

}
