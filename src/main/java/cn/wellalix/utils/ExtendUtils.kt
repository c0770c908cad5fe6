/*
 * Installs, replaces and deletes engines, light-site extensions (QmSql rows plus a folder of JSON
 * files) and user scripts, and shows the follow-up dialogs. Input comes as share codes, URLs or
 * raw text. installCode routes by type marker to QmTextInstaller or installEngine. Engines go
 * through installEngineFromCode, saveEngine and resolveEngineConflict. Extensions go through
 * installQmItem, installQm and chooseCatalog, and scripts through installScriptSource and
 * installScript. Results come back through callbacks, often only after a dialog choice, so a
 * cancelled dialog means the callback is never called. Every file write or delete is first checked
 * with isInsideDir against its base folder.
 */
package cn.wellalix.utils

import app.ui.FileUtils
import cn.nr19.u.utils.Fun
import app.util.text.decodeText
import app.util.text.equalsText
import app.util.text.getBooleanFlag
import app.util.text.isNullOrBlankText
import app.util.text.isNullOrEmptyText
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.config.sql.Engine
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.QmCatalogSql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.config.type.InstallMode
import cn.wellalix.exten.qm.item.QItem
import cn.wellalix.exten.qm.item.QmItemMainJson
import cn.nr19.mbrowser.R
import com.google.gson.Gson
import org.litepal.LitePal
import java.io.File
import java.io.FileOutputStream

object ExtendUtils {

    /** 分享卡片页：口令显示在当前界面的复制对话框中 */
    fun sharePage(code: String) {
        App.runOnCurrentActivity(ShareCodeDialogAction(code))
    }

    /**
     * 解析口令，按口令类型安装其内容，回调安装结果
     * фΦ 轻站扩展（回调署名，失败为空），υф 引擎（回调 id，失败为空）
     */
    fun installCode(v: String, listener: (type: String, result: String) -> Unit, onError: ((String) -> Unit)?) {
        // Non-breaking spaces are normalised first, so pasted codes match the same way as typed
        // ones; installEngine and installEngineFromCode do the same.
        val c = v.replace("\u00a0", " ")
        // 回调出错时交给 onError
        val callback: (type: String, result: String) -> Unit = { type, result ->
            try {
                listener.invoke(type, result)
            } catch (e: Exception) {
                // Exceptions thrown by the listener go to onError, falling back to the code text
                // as the message, so they never reach the outer catch below.
                onError?.invoke(e.message ?: c)
            }
        }
        try {
            // Text without the shared marker is not a code at all and is handed back untouched
            // with an empty type.
            if (!c.contains("\u0449")) {
                callback.invoke("", c)
                return
            }
            // The extension marker is checked before the engine marker, so a text holding both
            // installs only the extension.
            val e2Code = KoulingUtils.extractCode(c, "\u0444\u03a6")
            if (e2Code.isNullOrEmptyText().not()) {
                QmTextInstaller(e2Code!!) { callback.invoke("\u0444\u03a6", it) }.invoke()
                return
            }

            val engineCode = KoulingUtils.extractCode(c, "\u03c5\u0444")
            if (engineCode.isNullOrBlankText().not()) {
                // installEngine reports failure as -1, which is mapped to an empty result so that
                // showCallbackTips stays silent.
                installEngine(engineCode!!) { callback.invoke("\u03c5\u0444", if (it == -1L) "" else it.toString()) }
                return
            }
        } catch (e: Exception) {
            // Parsing failures are rethrown as a generic message instead of going to onError, so
            // callers of installCode must catch them themselves.
            throw Exception("无法解析项目")
        }
        // Reached when the marker is present but neither typed payload is found; the caller gets
        // the original text with an empty type.
        callback.invoke("", c)
    }

    /**
     * 从网址或口令安装引擎
     */
    fun installEngine(v: String, listener: (Long) -> Unit) {
        val c = v.replace("\u00a0", " ")
        // Anything starting with "http" is treated as a download link and fetched on the single
        // background thread, so the listener is called from that thread.
        if (c.startsWith("http")) {// 网址：后台下载后再安装
            App.runOnSingleThread {
                val code = try {
                    // A failed request and a missing body both end as null, so any download
                    // problem is reported as -1.
                    com.zhy.http.okhttp.request.RequestCall(com.zhy.http.okhttp.request.GetRequest(c, null, null, null, 0)).execute().body()?.string()
                } catch (e: Exception) {
                    null
                }
                if (code == null) {
                    listener.invoke(-1L)
                } else {
                    installEngineFromCode(code, InstallMode.TipsUser, listener)
                }
            }
        } else {//默认口令
            installEngineFromCode(
                c, InstallMode.TipsUser, listener
            )
        }
    }

    /**
     * Settles a name clash between a new engine and an existing one. Replace modes overwrite in
     * place. Rename and TipsUser ask the user. Any other mode does nothing and never calls
     * onResult.
     */
    fun resolveEngineConflict(
        engine: Engine,
        existEngine: Engine,
        installMode: InstallMode,
        onResult: (Long) -> Unit
    ) {
        when (installMode) {
            InstallMode.Replace, InstallMode.ReplaceAndDefaultCatalog -> {
                // Giving the new object the existing row's id makes save() update that row instead
                // of inserting a second engine with the same name.
                engine.assignBaseObjId(existEngine.id.toInt())
                engine.id = existEngine.id
                engine.save()
                onResult.invoke(engine.id)
            }
            InstallMode.Rename, InstallMode.TipsUser -> {
                // The bale flag decides which dialog is shown: merge or rename when it is set,
                // replace or rename when it is not.
                if (existEngine.bale) {
                    DiaUtils.text(
                        "",
                        "同名引擎已存在，请选择合并添加或重名名添加",
                        "合并",
                        "重命名",
                        "取消"
                    ) { index ->
                        when (index) {
                            // 合并添加
                            0 -> {
                                // Merge saves the new engine as its own row, leaving the existing
                                // same-named one in place.
                                engine.save()
                                onResult.invoke(engine.id)
                            }
                            // 重命名添加
                            1 -> {
                                // Renaming appends "2" and goes back through saveEngine, which
                                // checks the name again. If "name2" is also taken, the user is
                                // asked again and may end with "name22".
                                engine.name = "${engine.name}2"
                                saveEngine(engine, installMode, onResult)
                            }
                        }
                    }
                } else {
                    DiaUtils.text(
                        "", "同名引擎已存在，是否继续替换或重命名", "替换", "重命名", "取消"
                    ) { index ->
                        when (index) {
                            // Replace re-enters this method with InstallMode.Replace so the
                            // overwrite path above is reused.
                            0 -> resolveEngineConflict(engine, existEngine, InstallMode.Replace, onResult)
                            1 -> {
                                engine.name = "${engine.name}2"
                                saveEngine(engine, installMode, onResult)
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    fun saveEngine(engine: Engine, installMode: InstallMode, onResult: (Long) -> Unit) {
        // Conflicts are detected by exact engine name only, taking the first match.
        val existEngine = LitePal.where("name=?", engine.name).findFirst(Engine::class.java)
        if (existEngine == null) {
            engine.save()
            onResult.invoke(engine.id)
        } else {
            resolveEngineConflict(engine, existEngine, installMode, onResult)
        }
    }

    fun installEngineFromCode(v: String, installMode: InstallMode, listener: (Long) -> Unit) {
        val c = v.replace("\u00a0", " ")
        try {
            // Extracts an encoded payload placed after the engine marker and ending at the next
            // double-Φ terminator. When none is found, the whole text is treated as engine JSON.
            val tips = if (c.isNullOrEmptyText()) {
                null
            } else {
                val i = c.indexOf('\u0449' + "\u03c5\u0444")
                // The match must leave at least 15 characters of text from its start; shorter
                // inputs fall through to plain-JSON parsing.
                if (i == -1 || c.length < i + 15) {
                    null
                } else {
                    // The payload starts four characters after the match and the terminator is
                    // searched from that point. With no terminator, tips stays null and the raw
                    // text is parsed.
                    val i3 = c.indexOf("\u03a6\u03a6", i + 4)
                    if (i3 != -1) {
                        c.substring(i + 4, i3)
                    } else null
                }
            }
            // 取命令码
            val cc = tips?.decodeText()
            val r = cc ?: c
            val engine = Engine.Companion.fromJson(r)

            // fromJson returning null, or any exception in decoding or parsing, is reported as -1
            // rather than thrown.
            if (engine == null) {
                listener.invoke(-1L)
            } else {
                saveEngine(engine, installMode, listener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listener.invoke(-1L)
        }
    }

    /**
     * 安装模块/规则
     */
    fun installQm(item: QItem, sql: QmSql, mode: InstallMode, listener: (String) -> Unit) {
        when (mode) {
            // Both replace modes write the files. Only plain Replace opens the category picker
            // afterwards; ReplaceAndDefaultCatalog saves straight away.
            InstallMode.ReplaceAndDefaultCatalog, InstallMode.Replace -> {
                // Replace 时弹出分类选择
                val df = mode == InstallMode.Replace
                val index: (String) -> Unit = { listener.invoke(it) }
                //老用户，此处为行项替换
                if (item.coreVersion < 10) {
                    item.mous.forEach {
                        it.ins.forEach { m ->
                            m.s.forEach {
                                if (it.v.startsWith("js=")) {
                                    it.v = it.v
                                        .replace("M.e2(", "e2Rex(")
                                        .replace("M.http(", "getHttp(")
                                        .replace("M.var(", "getVar(")
                                }
                            }
                        }

                        it.vars.forEach { aa ->
                            if (aa.v.startsWith("js=")) {
                                aa.v = aa.v
                                    .replace("M.e2(", "e2Rex(")
                                    .replace("M.http(", "getHttp(")
                                    .replace("M.var(", "getVar(")
                            }
                        }
                    }
                }
                var success = false

                // Signs shorter than 10 characters, or whose folder would resolve outside qmPath,
                // skip all writing, so success stays false and the listener receives "".
                if (item.sign.length >= 10 && isInsideDir(AppInfo.qmPath, AppInfo.qmPath + item.sign)) {
                    //规则目录
                    val mailFile = AppInfo.qmPath + item.sign + "/"
                    //重建目录
                    FileUtils.deleteFile(mailFile)
                    // The folder is deleted and recreated, so rule files from an earlier version
                    // of the same sign are not kept.
                    FileUtils.createDir(mailFile)

                    //主要内容
                    val main = QmItemMainJson().apply {
                        name = item.name
                        info = item.info ?: ""
                        sign = item.sign
                        version = item.version
                        // The core id written to main.json is fixed at 21, the same limit
                        // installQmItem accepts for coreVersion.
                        coreId = 21
                        baseUrl = item.baseUrl
                        search = item.ine
                        home = item.inq
                        mou = HashMap()
                    }

                    FileUtils.createDir(mailFile + "mou/")
                    //解析规则
                    item.mous.forEach {
                        val file = File(mailFile + "mou/" + it.sign + ".json")
                        // A rule whose sign would resolve outside the mou folder is skipped and
                        // left out of main.mou.
                        if (!isInsideDir(mailFile + "mou/", file.path)) return@forEach
                        // main.mou maps each rule sign to its type, which main.json uses to list
                        // the rule files written below.
                        main.mou[it.sign] = it.type

                        //规则内容
                        val moulation = Gson().toJson(it)
                        // A failed rule file is only logged; it does not clear success, which
                        // depends on main.json alone.
                        try {
                            val parent = file.parent
                            val fileParent = File(parent)
                            if (!fileParent.exists()) {
                                fileParent.mkdirs()
                            }
                            if (!file.exists()) {
                                if (!file.createNewFile()) return@forEach
                            }
                            FileOutputStream(file).use { stream ->
                                stream.write(moulation.toByteArray())
                                stream.flush()
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    if (item.vars.size > 0) {
                        main.`val` = HashMap()
                        item.vars.forEach {
                            // Vars named "#文本" keep their url as literal text, while all others
                            // get a "#NET#" prefix. For example, url "a.txt" is stored as
                            // "#NET#a.txt".
                            if (it.name.equalsText("#文本")) {
                                main.`val`[it.listKey] = it.url
                            } else {
                                main.`val`[it.listKey] = "#NET#" + it.url
                            }
                        }
                    }

                    val file = File(mailFile + "main.json")
                    val moulation = Gson().toJson(main)
                    try {
                        val parent = file.parent
                        val fileParent = File(parent)
                        if (!fileParent.exists()) {
                            fileParent.mkdirs()
                        }
                        if (file.exists() || file.createNewFile()) {
                            FileOutputStream(file).use { stream ->
                                stream.write(moulation.toByteArray())
                                stream.flush()
                            }
                            // success is set only once main.json has been written.
                            success = true
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                if (success.not()) {
                    index.invoke("")
                } else {
                    // The database row is updated only after a successful write, taking name,
                    // version and search rule from the item.
                    sql.apply {
                        name = item.name
                        version = item.version
                        searchMou = item.ine
                    }
                    if (df) {
                        // With the picker, saving the row and calling the listener are left to
                        // QmCatalogSaveListener.
                        chooseCatalog(sql, index)
                    } else {
                        sql.save()
                        index.invoke(sql.sign)
                    }

                    Manager.upEngineList()
                }
            }
            InstallMode.TipsUser -> {
                // The resource text has OLD and NEW replaced by the installed and incoming
                // versions; a null version becomes an empty string.
                val tips = App.getStringRes(R.string.install_version_tips).replace("OLD", sql.version?.toString() ?: "").replace("NEW", item.version?.toString() ?: "")
                // Replace re-runs this method with Replace on the same row. Keep installs a copy
                // under a new sign through Rename. Cancel calls no listener.
                DiaUtils.text("", tips, "替换", "保留", "取消") { i ->
                    when (i) {
                        0 -> installQm(item, sql, InstallMode.Replace, listener)
                        1 -> installQm(item, sql, InstallMode.Rename, listener)
                    }
                }
            }
            InstallMode.Newest -> {
                // Installs only when the incoming version is higher; otherwise nothing happens and
                // the listener is not called.
                if (item.version!! > sql.version!!) {
                    installQm(item, sql, InstallMode.Replace, listener)
                }
            }

            InstallMode.Rename -> {
                // A time-based MD5 gives the copy a fresh sign, so installQmItem finds no row and
                // installs it as new.
                item.sign = Fun.getMD5("qm" + System.currentTimeMillis())
                installQmItem(item, mode, listener)
            }
            else -> {
            }
        }
    }

    /**
     * 安装轻站扩展，首次安装时先交由 QmManager 处理
     */
    fun installQmItem(item: QItem, mode: InstallMode, listener: (String) -> Unit) {
        //不支持更高的核心版本
        if (item.coreVersion > 21) {
            // Items needing a core newer than 21 are refused with a message and no listener call.
            DiaUtils.showMessage(App.getStringRes(R.string.qm2corever2up))
            return
        }

        // Until the firstQm flag is set, the agreement is shown first and the install restarts
        // from the top once it is accepted.
        if (!getBooleanFlag("firstQm", false)) {
            QmManager.checkAgreement { installQmItem(item, mode, listener) }
            return
        }

        // A missing sign is derived from name plus rule count. For example, "Demo" with 3 rules
        // hashes "Demo 3", so another item with the same name and count gets the same sign.
        if (item.sign.isNullOrBlankText()) {
            // 设置署名
            item.sign = Fun.getMD5(
                item.name + " " + item.mous.size
            )
        }
        // 获取原始数据
        var installMode = mode
        var sql = LitePal.where(
            "sign=?", item.sign
        ).findFirst(QmSql::class.java)
        // With no existing row there is nothing to ask about, so every mode except
        // ReplaceAndDefaultCatalog becomes Replace. An existing row keeps the caller's mode, for
        // example TipsUser for the version prompt.
        if (sql == null) {
            sql = QmSql().apply {
                // 设置署名
                sign = item.sign
            }
            if (installMode != InstallMode.ReplaceAndDefaultCatalog) {
                installMode = InstallMode.Replace
            }
        }

        installQm(item, sql, installMode, listener)
    }

    fun installScript(script: ScriptItem, callback: (Boolean, String) -> Unit) {
        val dir = AppInfo.scriptPath
        val path = dir + script.name + ".js"
        // A script name that would place the file outside scriptPath is refused at once.
        if (!isInsideDir(dir, path)) {
            callback.invoke(false, App.getStringRes(R.string.安装失败_未知错误))
            return
        }

        val has = try {
            // Existence is checked with "/" replaced by "%", while the saved path uses the name
            // unchanged.
            File(dir + script.name.replace("/","%") + ".js").exists()
        } catch (e: Exception) {
            false
        }
        if (has) {
            DiaUtils.text(
                "",
                App.getStringRes(R.string.同名文件已存在_是否替换),
                App.getStringRes(R.string.替换),
                App.getStringRes(R.string.重命名),
                App.getStringRes(R.string.cancel)
            ) { index ->
                when (index) {
                    // Replace saves to the original path. Rename appends "2" and starts again, so
                    // the new name is checked for clashes as well.
                    0 -> {
                        script.path = path
                        ScriptUtils.saveScript(script) { success -> callback.invoke(success, path) }
                    }
                    1 -> {
                        script.name = "${script.name}2"
                        installScript(script, callback)
                    }
                }
            }
        } else {
            script.path = path
            // Logs the target path before the script is saved.
            App.log("saveit", path)
            ScriptUtils.saveScript(script) { success -> callback.invoke(success, path) }
        }
    }

    fun installScriptCode(code: String) {
        // The result is only shown as a message, whether it succeeded or failed.
        installScriptSource(code) { _, msg -> DiaUtils.showMessage(msg) }
    }

    /**
     * 获取网址内容或解析脚本并执行安装，主线程时转到后台执行
     */
    fun installScriptSource(url: String, callback: (Boolean, String) -> Unit) {
        // Network and file work never runs on the main thread; the same call is re-posted to the
        // background thread and starts again there.
        if (Fun.isMainThread()) {
            App.runOnSingleThread2 { installScriptSource(url, callback) }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            App.showLoadingDialog(App.getStringRes(R.string.loading))
            val c = try {
                val headers: MutableMap<String, String> = LinkedHashMap()
                headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                headers["User-Agent"] = AppInfo.webviewUa
                val loader = com.zhy.http.okhttp.request.RequestCall(com.zhy.http.okhttp.request.GetRequest(url, null, null, headers, 0))
                // Only the connection timeout is set, at 15000 ms; a failed request, a null body
                // or an exception all give null here.
                loader.connTimeOut(15000L)
                loader.execute().body()!!.string()
            } catch (e: Exception) {
                null
            }
            App.closeLoadingDialog()

            // A blank download is reported as a timeout, whatever the real cause.
            if (c.isNullOrBlankText()) {
                callback.invoke(false, App.getStringRes(R.string.加载超时))
            } else {
                // The downloaded source re-enters this method as text, so it reaches the
                // header-parsing branch unless the content itself starts with a URL scheme.
                installScriptSource(c!!, callback)
            }

        } else {
            val script = ScriptUtils.parseHeader(url)
            // Code without a script name in its header is written to a timestamped temp file and
            // opened in the script page instead of being installed.
            if (script.name.isNullOrBlankText()) {
                // 写入一个文件用于打开
                val path = AppInfo.pendingTmpPath + "script-${System.currentTimeMillis()}.js"
                if (FileUtils.writeText(path, url)) {
                    Manager.loadUrl("m:script?file=$path")
                } else {
                    callback.invoke(false, App.getStringRes(R.string.安装失败_未知错误))
                }
            } else {
                installScript(script, callback)
            }
        }
    }


    /**
     * 选择分类后保存
     */
    fun chooseCatalog(sql: QmSql, listener: (String) -> Unit) {
        var item = App.getStringRes(R.string.weifenlei)
        var select = 0
        // A stored category that no longer exists is cleared. Otherwise the picker preselects it
        // by id; without one it shows the uncategorized label with index 0.
        if (sql.catalogName.isNullOrEmptyText().not()) {
            val qmCatalog = LitePal.where("name=?", sql.catalogName).findFirst(QmCatalogSql::class.java)
            if (qmCatalog == null) {
                sql.catalogName = ""
            } else {
                item = sql.catalogName
                select = qmCatalog.id
            }
        }

        DiaUtils.input_catalog(
            App.getStringRes(R.string.add),
            App.getStringRes(R.string.title),
            sql.name, null, null, null, null, select, item, CatalogMenuAction,
            App.getStringRes(R.string.confirm),
            App.getStringRes(R.string.cancel),
            QmCatalogSaveListener(sql, listener)
        )
    }

    /**
     * 放到首页：新建首页项目并打开编辑框，确认后回调
     */
    fun addHomeItem(name: String, url: String, icon: String, callback: (HomeItemSql) -> Unit) {
        // The new home item gets name, url and icon here; the editor dialog decides whether the
        // callback runs.
        val itemSql = HomeItemSql().add()
        itemSql.name = name
        itemSql.url = url
        itemSql.icon = icon
        AppUtils.edit首页项目(App.getString(R.string.add2home), itemSql, callback)
    }

    fun deleteQm(id: Long) {
        val qmSql = LitePal.find(QmSql::class.java, id)
        if (qmSql != null) {
            // The files are removed only for signs longer than 20 characters whose folder resolves
            // inside qmPath. The row and its home shortcuts are deleted either way.
            if (qmSql.sign.length > 20 && isInsideDir(AppInfo.qmPath, AppInfo.qmPath + qmSql.sign)) {
                // 删除目录文件
                FileUtils.deleteDir(AppInfo.qmPath + qmSql.sign)
            }
            LitePal.delete(QmSql::class.java, id)
            val url = "qm:${qmSql.sign}"
            // Home items that open this extension use the "qm:<sign>" URL, the same form
            // showCallbackTips loads.
            LitePal.deleteAll(HomeItemSql::class.java, "url=?", url)
            Manager.upEngineList()
        }
    }

    /**
     * 口令安装完成后的提示
     * фΦ
     * υф
     */
    fun showCallbackTips(type: String, callbackContent: String) {

        // An empty result means the install failed or was refused, so no tip is shown.
        if (callbackContent == "") return

        when (type) {
            "\u03c5\u0444" -> {
                DiaUtils.showMessage("引擎安装完毕")
                Manager.upEngineList()
            }
            "\u0444\u03a6" -> {
                DiaUtils.text("该口令为轻站扩展，现已安装完毕，是否打开？") {
                    // Only the first button opens the installed extension, by its sign.
                    if (it == 0) Manager.loadUrl("qm:$callbackContent")
                }
            }
        }

    }


    /**
     * 安装口令
     */
    fun installValue(value: String) {
        if (value.startsWith("#AD#")) {
            value.substring(4)
        } else {
            // Anything other than "#AD#" values is installed as a code, with parse errors passed
            // through onError as a message.
            installCode(value, { type, result -> showCallbackTips(type, result) }, { DiaUtils.showMessage(it) })
        }
    }

    /**
     * 删除规则
     */
    fun deleteQmBySign(sign: String) {
        // Does nothing when no row has this sign.
        LitePal.where("sign=?", sign).findFirst(QmSql::class.java)?.let {
            deleteQm(it.id)
        }
    }

    private fun isInsideDir(base: String, path: String): Boolean {
        return try {
            val baseDir = File(base).canonicalFile
            val target = File(path).canonicalFile
            // Both paths are made canonical, so ".." and links are resolved before comparing. The
            // separator is appended so the base itself and siblings sharing its prefix fail. For
            // example, base "/d/qm" with path "/d/qm2/x" is rejected.
            target.path.startsWith(baseDir.path + File.separator)
        } catch (e: Exception) {
            // Any error resolving either path counts as outside.
            false
        }
    }

}
