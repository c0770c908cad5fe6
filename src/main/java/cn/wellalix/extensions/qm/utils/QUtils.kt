/*
 * Helper functions for the qm projects kept as folders under AppInfo.qmPath. They build pick
 * lists, read values from a project's main.json, export a project as one QItem JSON string (.mqz)
 * or as a zip (.qm), clone a project into a new folder with a new database row, and work out what
 * a module's host entry yields at run time. The run-time path goes through getNexHost: getHostType
 * maps a '#'-prefixed tag to a QHostType through hostTypeOf. Any tag that no branch handles is
 * looked up as a project value and sent back in as a #爬虫 or #文本 item. Export runs writeFile, then
 * writeMqz, then qm2QItem.
 */
package cn.wellalix.extensions.qm.utils

import android.content.Context
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.config.sql.QmSql
import cn.wellalix.extensions.qm.edit.QmEditorMouListener
import cn.wellalix.extensions.qm.event.OnQmRunListener
import cn.wellalix.exten.qm.item.QHostType
import cn.wellalix.exten.qm.item.QItem
import cn.wellalix.exten.qm.item.QmItemMainJson
import cn.wellalix.exten.qm.item.QmLocalTarget
import app.module.catalog.ItemConfig as QmVar
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.extensions.qm.item.QrunMouHostItem
import cn.wellalix.extensions.qm.run.event.OnQListItemClickListener
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.NetUtils
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UText
import cn.nr19.u.view.list.i.IListItem
import com.google.gson.Gson
import com.leo618.zip.IZipCallback
import com.leo618.zip.ZipManager
import org.litepal.LitePal

object QUtils {

    /**
     * Builds the entries in a fixed order: the listener's module names first, then one
     * "#"-prefixed entry for each QmLocalTarget, then a single fixed last entry.
     */
    fun getTargetItemList(event: QmEditorMouListener): List<IListItem> {
        val list = ArrayList<IListItem>()
        for(s in event.getMouList()){
            list.add(IListItem(s))
        }
        for(target in QmLocalTarget.values()){
            list.add(IListItem("#${target.name}"))
        }
        list.add(IListItem("置空数据"))
        return list
    }

    /**
     * Filters the map's keys by their values. With no type arguments it returns every key. For
     * example, {"a":1,"b":2} with type 2 gives ["b"]. A type that is repeated adds the same key
     * once for each repeat. A null map gives an empty list.
     */
    fun getMou(list: Map<String, Int>?, vararg type: Int): List<String> {
        val list1 = ArrayList<String>()
        list ?: return list1
        if(type.isEmpty()) {
            list1.addAll(list.keys)
        }else{
            list.keys.forEach { s ->
                type.forEach {
                    if(list[s] == it)
                        list1.add(s)
                }
            }
        }
        return list1
    }

    fun getVal(qmSign: String, sign: String?): String? {
        val json = QmManager.readMainJson(qmSign)
        return getVal(json,sign)
    }

    fun getVal(json: QmItemMainJson?, sign: String?): String? {
        json ?: return null
        // A missing key or a value that is not a String gives null, because of the as? cast.
        return json.`val`?.get(sign) as? String
    }

    fun has(sign:String):Boolean{
        return UFile.has(AppInfo.qmPath+sign)
    }

    /**
     * A database id with no matching QmSql row gives null instead of a lookup by sign.
     */
    fun qm2QItem(id:Long):String?{
        val sql = LitePal.find(QmSql::class.java,id)
        if(sql != null)
            return qm2QItem(sql.sign)
        return null
    }

    /**
     * Returns null when main.json is missing, fails to parse or throws. It returns an empty string
     * when the project has assets, after showing a dialog, and writeMqz treats that empty string
     * as already handled.
     */
    fun qm2QItem(sign:String):String?{
        val qmPath = AppInfo.qmPath+sign+"/"
        if(!UFile.has(qmPath+ "main.json")) return null
        try {
            val json = Gson().fromJson(UFile.getFile2String(qmPath + "main.json"), QmItemMainJson::class.java)
                    ?: return null
            if(json.assets != null && (json.assets?.size ?:0) >0){
                DiaUtils.text("该项目含有资源文件，无法将资源文件纯文本！请生成文件。")
                return ""
            }
            val item = QItem()
            item.name = json.name
            item.sign = json.sign
            item.version = json.version
            item.coreVersion = json.coreId
            item.ine = json.search ?:""
            item.inq = json.home ?:""
            item.baseUrl = json.baseUrl

            // Each key of json.mou names a file mou/<key>.json. Files that are empty or missing
            // are skipped, so the item can hold fewer modules than main.json lists.
            for(m in json.mou.keys){
                val text = UFile.getFile2String(qmPath+"mou/$m.json")
                if(!J.empty(text)) {
                    item.mous.add(Gson().fromJson(text, QmouItem::class.java))
                }
            }
            // Each entry of the project's val map becomes a QmVar whose name is the fixed tag
            // "#文本". A value that is not a string is stored as an empty url.
            item.vars = ArrayList<QmVar>()
            for(v in json.`val`.keys){
                item.vars.add(QmVar().also {
                    it.listKey = v
                    it.name = "#文本"
                    it.url = json.`val`[v] as? String ?:""
                })
            }
            return Gson().toJson(item)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    /**
     * 取上级数据
     */
    fun getNexHost(oItem: OItem? ,nHost: QrunMouHostItem? , varHelper: VarHelper?, event:OnQmRunListener) : Any?{
        // A null oItem is treated as a "#取上级源码" item, so the parent's CODE variable is the default
        // result.
        val dataItem = oItem ?: OItem().also { it.a = "#取上级源码" }
        when(getHostType(dataItem.a)){
            QHostType.取上级源码 ->{
                return if(nHost != null) OItemUtils.getValue(nHost.vars,"CODE") else null
            }
            QHostType.读上级地址 ->{
                nHost ?: return null
                val net = nHost.net
                // When the parent has a NetItem, the result is a NetItem built from it with the
                // parent url variable applied. Otherwise it is just the url string.
                return if(net != null) newNetbug(net, OItemUtils.getValue(nHost.vars,"url") ?:"") else OItemUtils.getValue(nHost.vars,"url")
            }
            QHostType.UOkHttp,QHostType.UWeb,QHostType.UJsoup ->{
                nHost ?: return null
                // This stores a new NetItem on nHost itself, so later calls for the same host
                // reuse it.
                if(nHost.net == null) {
                    nHost.net = NetItem()
                    nHost.net!!.url = OItemUtils.getValue(nHost.vars,"url")
                }
                val item = newNetbug(nHost.net, OItemUtils.getValue(nHost.vars,"url") ?:"")
                // The mode is set from the same tag: UWeb gives 2, UOkHttp gives 1 and UJsoup
                // gives 0.
                when(getHostType(dataItem.a)){
                    QHostType.UWeb ->{
                        item.mode = 2
                    }
                    QHostType.UOkHttp ->{
                        item.mode = 1
                    }
                    QHostType.UJsoup ->{
                        item.mode = 0
                    }
                    else ->{}
                }
                return item
            }
            QHostType.文本 ->{
                // Without a VarHelper the raw text is returned. With one, a null parse result
                // becomes an empty string.
                varHelper ?: return dataItem.v
                return varHelper.parserContent(dataItem.v) ?:""
            }
            QHostType.爬虫 ->{
                var net: NetItem? = null
                if(dataItem.v != "") {
                    try {
                        // The text is passed through UText.to before parsing. A parse failure
                        // leaves the result null.
                        net = Gson().fromJson(UText.to(dataItem.v),NetItem::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return net
            }
            else ->{
            }
        }
        // This is reached for tags with no '#', unknown tags and QHostType entries that no branch
        // handles. The tag is used as a key into the project's values, and an empty or missing
        // value returns null.
        val e = event.getVal(dataItem.a) ?: ""
        if(e != "") {
            // The five-character "#NET#" prefix is cut off with substring(5) and the rest is
            // re-run as a #爬虫 item. Both recursive calls use tags that have their own branch, so
            // the recursion stops after one level.
            if (e.startsWith("#NET#")) {
                try {
                    // only treat it as a net item if the JSON parses
                    val item: NetItem = Gson().fromJson(e.substring(5), NetItem::class.java)
                    val item1 = OItem()
                    item1.a = "#爬虫"
                    item1.v = e.substring(5)
                    return getNexHost(item1, nHost,varHelper, event)
                } catch (e: Exception) {
                    // not a valid net item, fall back to plain text
                }
            }
            val item1 = OItem()
            item1.a = "#文本"
            item1.v = e
            return getNexHost(item1, nHost,varHelper, event)
        }else{
            return null
        }
    }

    /**
     * 取上级数据
     */
    fun getNexHost(oItem: OItem? ,nHost: QrunMouHostItem? , varHelper: VarHelper?,qm : QmItemMainJson) : Any? {
        // This adapts a bare main.json to the listener interface. getVal gives an empty string for
        // a missing or non-string value, and the fallback path then returns null for it.
        val event = object : OnQmRunListener{
            override fun getVal(sign: String): String {
                return qm.`val`[sign] as? String ?:""
            }

            override fun enableBaseUrl(): Boolean {
                return true
            }

            override fun getJson(): QmItemMainJson {
                return qm
            }

            override fun getSign(): String {
                return qm.sign
            }

            override fun getOnListItemClickListener(): OnQListItemClickListener? {
                return null
            }

            override fun getOnListItemLongClickListener(): OnQListItemClickListener? {
                return null
            }
        }
        return getNexHost(oItem, nHost, varHelper, event)
    }

    /**
     * 复制轻站
     */
    @Throws(Exception::class)
    fun cloneQm(sign: String, newName : String?,qmSortName: String): QmSql {
        // Every failure throws before the database row is saved. A copy that fails to copy or
        // rewrite can still leave the new folder on disk.
        if(!UFile.has(AppInfo.qmPath.toString() +sign)){
            throw Exception("文件不存在")
        }
        // The new sign is the MD5 of the current time in milliseconds followed by "qm", and it
        // also names the new folder.
        val newSign = Fun.getMD5(System.currentTimeMillis().toString()+"qm")
        val toPath = AppInfo.qmPath.toString()+newSign+"/"
        if(!UFile.copyFolder(AppInfo.qmPath.toString() + sign,toPath)){
            throw Exception("克隆文件失败")
        }
        // The copied main.json is rewritten with the new sign and name, so the clone does not
        // share the source's identity. A null newName becomes an empty name.
        val json = Gson().fromJson(UFile.getFile2String(toPath+"main.json"),QmItemMainJson::class.java)
        json.sign = newSign
        json.name = newName ?: ""
        if(!UFile.writeStringFile(toPath+"main.json",Gson().toJson(json))){
            throw Exception("克隆文件失败")
        }
        val qmSql = createQmSql(json)
        qmSql.catalogName = qmSortName
        qmSql.save()
        return qmSql
    }

    /**
     * 创建 QmSql
     */
    fun createQmSql(item: QmItemMainJson) : QmSql {
        // Only name, sign, version and the search module are copied. Callers such as cloneQm set
        // catalogName themselves and save the row.
        val sql = QmSql()
        sql.name = item.name
        sql.sign = item.sign
        sql.version = item.version
        sql.searchMou = item.search
        return sql
    }

    /**
     *从数据库写入
     */
    fun writeFile(ctx: Context? , sqlId: Long){
        val sql = LitePal.find(QmSql::class.java,sqlId)
        if(!UFile.has(AppInfo.qmPath.toString()+ sql.sign)){
            DiaUtils.text("对应的轻站已不存在")
            return
        }
        // The dialog asks for a file name and a folder, prefilled with the project name and
        // AppInfo.outPath. Both fields must be non-empty.
        DiaUtils.input("导出轻站文件","文件名","文件夹",sql.name,AppInfo.outPath,"导出","取消", 1){ td0, td1 ->
            if(J.empty(td0) || J.empty(td1) ){
                DiaUtils.text("内容不可为空")
            }else{
                // A trailing "/" and the .mqz extension are added only when missing. For example,
                // folder "out" and name "demo" become "out/demo.mqz".
                val t1 = if(!td1.endsWith("/")){
                    "${td1}/"
                }else{
                    td1
                }

                val t0 = if(!td0.endsWith(".mqz")){
                    "${td0}.mqz"
                }else{
                    td0
                }
                if(UFile.has(t1+t0)){
                    // An existing file is replaced only when the confirm dialog returns 0.
                    DiaUtils.text("欲存储文件已存在，是否替换。"){ i ->
                        if(i == 0){
                            writeMqz(sqlId,t1, t0)
                        }
                    }
                }else{
                    writeMqz(sqlId, t1, t0)
                }
            }
        }
    }

    fun writeMqz(qmId: Long, saveDir: String, name:String){
        val qitem = qm2QItem(qmId)
        if(qitem == null) {
            DiaUtils.text("生成文件失败")
        } else if(qitem.isNotEmpty()) {
            if (UFile.writeStringFile(saveDir+name, qitem)) {
                DiaUtils.text("已生成文件到：$saveDir$name")
            } else {
                DiaUtils.text("生成文件失败")
            }
        }
    }

    fun writeFile(ctx: Context? , qmDir: String? , saveDir: String , name:String){
        if(J.empty(saveDir)){
            App.echo("导出目录不可为空")
            return
        }
        try {
            UFile.newDir(saveDir)
            // A "/" is added to the folder and ".qm" to the name when missing. For example, "out"
            // and "demo" give "out/demo.qm". The whole qmDir folder is zipped to that path.
            val writeUrl = (if(!saveDir.endsWith("/")) "$saveDir/" else saveDir)+(if(!name.endsWith(".qm")) "$name.qm" else name)
            ZipManager.zip(qmDir,writeUrl,object : IZipCallback{
                override fun onStart() {

                }

                override fun onProgress(percentDone: Int) {

                }

                override fun onFinish(success: Boolean) {
                    // Success needs both the success flag and the output file to exist.
                    if(success && UFile.has(writeUrl)){
                        App.echo("写出文件成功")
                    }else{
                        App.echo("写出文件失败")
                    }
                }
            })
        }catch (e: Exception){
            e.printStackTrace()
            DiaUtils.text("写出文件失败"+e)
        }
    }

    fun newNetbug(oldNetbug: NetItem ?,url: String): NetItem {
        // Starts from Fun.clone of the old item, or from a new NetItem when that returns null. An
        // empty url leaves the url it already has.
        val item = (Fun.clone(oldNetbug) ?: NetItem()) as NetItem
        if(!J.empty(url)) {
            item.url = url
        }
        return item
    }

    /**
     * Returns the first module whose sign matches, or null for a null list, an empty sign or no
     * match.
     */
    fun getMou(ls: List<QmouItem>? , sign: String?):QmouItem?{
        if(ls == null || J.empty(sign)){
            return null
        }
        for(s in ls){
            if(s.sign == sign){
                return s
            }
        }
        return null
    }

    fun getVar(ls: List<QmVar>, sign:String):QmVar? {
        return ls.firstOrNull { it.listKey == sign }
    }

    fun getBaseUrl(host: QrunMouHostItem):String{
        // The url variable wins here, and the NetItem url is used only when the variable is empty.
        // getHeaders checks them in the opposite order.
        var baseUrl = OItemUtils.getValue(host.vars,"url")
        val nb = host.net
        if(J.empty(baseUrl) && nb != null){
            baseUrl = nb.url
        }
        return baseUrl ?:""
    }

    /**
     * 创建基本header
     */
    fun getHeaders(nHost: QrunMouHostItem):Map<String,String>{
        val headers = HashMap<String,String>()
        //先从网络实例取
        var baseUrl = nHost.net?.url
        //若网络未设置地址，则从变量取
        if(J.empty(baseUrl))
            baseUrl = OItemUtils.getValue(nHost.vars,"url")
        // Headers are added only when some url is found. User-Agent is added only when the host
        // also has a NetItem, using that item's ua setting.
        if(!J.empty(baseUrl)){
            headers["Referer"] = baseUrl ?:""
            nHost.net?.let {
                headers["User-Agent"] = NetUtils.getUserAgent(it.ua)
            }
        }
        return headers
    }

    /**
     * Only tags that begin with '#' are mapped, so "#UWeb" gives UWeb while "UWeb" gives null.
     */
    fun getHostType(t:String): QHostType? {
        return try {
            if(t.startsWith("#")){
                hostTypeOf(t.substring(1))
            }else{
                null
            }
        }catch (e: Exception){
            e.printStackTrace()
            null
        }
    }

    /**
     * 按名称取类型，旧的名称映射到对应类型
     */
    fun hostTypeOf(name: String): QHostType {
        // A name that is not an exact enum name is matched against the three older 读上级地址_ names.
        // Any other unknown name falls back to 读上级地址 rather than failing.
        return try {
            QHostType.valueOf(name)
        }catch (e: Exception){
            when(name){
                "读上级地址_Web" -> QHostType.UWeb
                "读上级地址_OkHttp" -> QHostType.UOkHttp
                "读上级地址_Jsoup" -> QHostType.UJsoup
                else -> QHostType.读上级地址
            }
        }
    }
}
