/*
 * Seeds built-in data on a fresh install, migrates records from older storage formats into the
 * current LitePal tables, and runs a background update check. The init functions save default
 * engines, home items, user agents and one catalog read from assets. upOld, up1XQm and upEngine
 * read the old bookmark, QSql and EngineSql rows and rewrite them as Bookmark, QmSql and Engine
 * records, with toQItem and normalizeKeyword as shared helpers. checkUpdate fetches update JSON,
 * may rewrite two stored engine URLs, and shows a dialog on the current activity. Its throttling
 * state lives in Configs under updateTime and 跳过版本.
 */
package cn.wellalix.config

import android.content.ContentValues
import app.module.catalog.ItemConfig
import app.ui.FileUtils
import cn.nr19.u.utils.Fun
import cn.wellalix.config.item.ChildEng
import cn.wellalix.config.item.OItem
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.Engine
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.config.sql.UaSql
import cn.wellalix.config.sql.old.BatchSearchItem
import cn.wellalix.config.sql.old.BookmarkSortSql
import cn.wellalix.config.sql.old.BookmarkSql
import cn.wellalix.config.sql.old.EngineSql
import cn.wellalix.config.sql.old.MSouItem
import cn.wellalix.config.sql.old.QSql
import cn.wellalix.config.sql.old.QzSortSql
import cn.wellalix.config.type.InstallMode
import cn.wellalix.exten.qm.item.QItem
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.DownloadUtils
import cn.wellalix.utils.Configs
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.RequestCall
import org.litepal.LitePal
import java.io.File
import java.io.Serializable
import java.util.LinkedHashMap

/**
 * 版本兼容
 */
object AppVersionManager {

    /**
     * Each line of the asset becomes one engine through ExtendUtils.installEngine; if the asset
     * can't be read, the whole block is skipped, including the extra engine and the list refresh.
     */
    fun initEngines(){
        val string = FileUtils.readAssetText(App.getContext(),"text/eng_n.txt")
        string?.let { s->
            val split = s.split("\n")
            split.forEach { e->
                ExtendUtils.installEngine(e){}
            }
            Engine("坏猫","http://shop.example/index.php?r=index/classify&hot=2&kw=#KEY#").save()
            //如果已经在主页，则刷新
            Manager.upEngineList()
        }
    }


    fun initBookmarks(){
        // Saves five home entries in this order, each with a target, a one-character label and an
        // ARGB colour string.
        HomeItemSql("轻站",":qm","酷","#fbd26759").save()
        HomeItemSql("书签",":bookmark","书","#fbd6aa5a").save()
        HomeItemSql("历史",":history","历","#fb9881c7").save()
        HomeItemSql("新闻","https://m.chinanews.com/","中","#fb5f9a4a").save()
        HomeItemSql("坏猫","http://shop.example","券","#fbb08062").save()
    }

    fun initCatalogs(){
        // Installs the one catalog described by the asset JSON using
        // InstallMode.ReplaceAndDefaultCatalog; a missing or malformed asset ends in the catch,
        // where it is only logged.
        try {
            val s = FileUtils.readAssetText(App.getContext(),"text/qm_jx.txt")
            val item = Gson().fromJson(s,QItem::class.java)
            val qm = QmSql().apply {
                sign = item.sign
            }
            ExtendUtils.installQm(item,qm, InstallMode.ReplaceAndDefaultCatalog){}
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 添加一些内置的 ua
     */
    fun initSettings(){
        // Each entry is a display name followed by the User-Agent value.
        UaSql("PC Chrome/58","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.107 Safari/537.36").save()
        UaSql("iPad AppleWebKit/603","Mozilla/5.0 (iPad; CPU OS 10_3_1 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E304 Safari/602.1").save()
        UaSql("PC IE","Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko").save()
    }

    fun upOld(version:Int){
        // Version 100 selects the two-pass migration, where folders are themselves BookmarkSql
        // rows of type 15; any other value migrates BookmarkSortSql folders plus type-2
        // BookmarkSql rows.
        if(version==100){
            //先导出文件夹
            val sqls = LitePal.findAll(BookmarkSql::class.java)
            sqls.forEach { s->
                if(s.type == 15){
                    val bookmark = Bookmark()
                    bookmark.name = s.name
                    bookmark.catalog = 0
                    bookmark.type = 15
                    bookmark.save()
                    // Example: old folder id 7 saved as new id 3 rewrites its children from
                    // catalog 7 to -3; the negative keeps them from matching a later old folder
                    // whose id is 3.
                    val values = ContentValues().apply {
                        //暂存为负数，避免与尚未处理的旧文件夹 id 相同
                        put("catalog",-bookmark.id.toInt())
                    }
                    LitePal.updateAll(BookmarkSql::class.java,values,"catalog=?",s.id.toString())
                    s.delete()
                }
            }
            //再导出其他
            val baks = LitePal.findAll(BookmarkSql::class.java)
            baks.forEach { s->
                val b = Bookmark()
                b.type = s.type
                b.name = s.name
                b.value = s.value
                b.url = s.url
                b.img = s.imgUrl
                b.catalog = if(s.catalog<0) -s.catalog else s.catalog
                b.time = s.time
                b.position = s.position
                b.save()
                s.delete()
            }
        }else{
            val sorts = LitePal.findAll(BookmarkSortSql::class.java)
            // Each old sort becomes a top-level folder; bookmarks are matched to it later by name,
            // not by id.
            sorts.forEach { s->
                val b = Bookmark()
                b.name = s.name
                b.catalog = 0
                b.type = 15
                b.save()
            }
            val bookmarks = LitePal.findAll(BookmarkSql::class.java)
            bookmarks.forEach { s->
                if(s.type == 2){
                    val b = Bookmark()
                    b.name = s.name?:""
                    b.value = s.value?:""
                    b.url = s.url?:""
                    b.img = s.imgUrl?:""
                    b.time = s.time
                    b.position = s.position
                    b.type = 2
                    if(s.sort!=0L){
                        val sort = LitePal.find(BookmarkSortSql::class.java, s.sort)
                        if(sort!=null){
                            // Looks the folder up by name among top-level folders; if two sorts
                            // share a name, every matching bookmark goes to the first folder
                            // found, and no match or sort 0 leaves catalog unset here.
                            val bd = LitePal.where("type=15 and name=? and catalog=0",sort.name).findFirst(Bookmark::class.java)
                            if(bd!=null)
                                b.catalog = (bd.id).toInt()
                        }
                    }
                    b.save()
                }
            }
        }
        // Reached after either branch.
        LitePal.deleteDatabase("BookmarkSql")
        LitePal.deleteDatabase("BookmarkSortSql")
    }

    /**
     * Copies a QSql into a QItem and turns null strings into empty ones; each JSON column is
     * parsed on its own, so a bad column is logged and leaves only that list at its default while
     * the rest still convert.
     */
    fun toQItem(sql: QSql):QItem{
        val i = QItem()
        i.sqlId = sql.id
        i.name = sql.name ?: ""
        i.info = sql.info?:""
        i.version = sql.version
        i.coreVersion = sql.coreVersion
        // A row without a sign gets the MD5 of a space plus the current millis, so two conversions
        // of the same row yield different signs.
        i.sign = sql.sign ?: Fun.getMD5(" "+System.currentTimeMillis())
        i.ine = sql.ine?:""
        i.inq = sql.inq?:""
        if(sql.mou!=null){
            try {
                i.mous = Gson().fromJson(sql.mou,object : TypeToken<List<QmouItem>>() {}.type)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        if(sql.`var`!=null){
            try {
                i.vars = Gson().fromJson(sql.`var`,object : TypeToken<List<ItemConfig>>() {}.type)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        if(sql.`in`!=null)
            try {
                i.ins = Gson().fromJson(sql.`in`,object : TypeToken<List<OItem>>() {}.type)
            }catch (e:Exception){
                e.printStackTrace()
            }
        return i
    }

    /**
     * 旧版轻站（QSql）迁移为新版规则，放入原分类同名的目录
     */
    fun up1XQm(){
        // Each row is converted and installed inside its own try, so a failure is logged and the
        // loop moves on.
        LitePal.findAll(QSql::class.java).forEach { s->
            try {
                val item = toQItem(s)
                val qm = QmSql().apply {
                    sign = item.sign
                    // Sort 0 means no category and leaves catalogName unset; an id with no
                    // QzSortSql row does the same, and a null name becomes empty.
                    if(s.sort!=0){
                        LitePal.find(QzSortSql::class.java, s.sort.toLong())?.let { catalogName = it.name ?: "" }
                    }
                }
                ExtendUtils.installQm(item,qm, InstallMode.ReplaceAndDefaultCatalog){}
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Gson target for the update response: property names must match the JSON keys, and missing
     * keys keep these defaults.
     */
    class UpdataClass: Serializable
    {
        var time:Long = 0
        var version:Int = 0
        var version_name:String = ""
        var title:String=""
        var text:String=""
        var apkUrl:String=""
        var infoUrl:String=""
        var bd:String = ""
        var sg:String = ""
    }

    fun updateSogouEngine(){
        // Rewrites only the first child of the engine named 综合, giving it the name 搜狗 and the
        // current AppInfo.engineSogou URL, then saves the list back as JSON; if no such engine
        // exists, nothing changes.
        val e = LitePal.where("name=?","综合").findFirst(Engine::class.java)
        e?.let { se->
            val list = Gson().fromJson(se.value,object : TypeToken<ArrayList<ChildEng>>() {}.type) as ArrayList<ChildEng>
            list[0].name = "搜狗"
            list[0].data = AppInfo.engineSogou
            val json = Gson().toJson(list)
            se.value = json
            se.save()
        }
    }

    /**
     * 检查升级
     * @param tips 为 true 时忽略检查间隔和已跳过的版本
     */
    fun checkUpdate(tips:Boolean){
        // Network work must not run on the main thread, so the call re-enters itself on
        // App.runOnSingleThread2 and returns.
        if(Fun.isMainThread()){
            App.runOnSingleThread2 {
                checkUpdate(tips)
            }
            return
        }
        Thread.sleep(3000)
        // Without tips, a check within 3600000 ms (one hour) of the stored updateTime returns at
        // once; with no stored time, the default "0" lets it through.
        if(!tips && (System.currentTimeMillis()-(Configs.get("updateTime","0")).toLong() < 3600000))
            return
        try {
            val url = App.getStringRes(R.string.urlUpdate)
            var json:String?=null
            try {
                val headers: MutableMap<String, String> = LinkedHashMap()
                headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                headers["User-Agent"] = AppInfo.webviewUa
                val call = RequestCall(GetRequest(url, null, null, headers, 0))
                call.connTimeOut(15000L)
                // Any request error leaves json null, and the method returns before updateTime is
                // written, so the next call tries again.
                json = call.execute().body()!!.string()
            }catch (e:Exception){
                // 请求失败时按无结果处理
            }
            if(json==null || json.isEmpty()){
                return
            }
            val updata = Gson().fromJson(json,UpdataClass::class.java)
            // A non-empty sg rebuilds both engine URLs from sg and bd and stores them in Configs,
            // whether or not a newer version exists.
            if(updata.sg.length>0){
                //更新sogou
                AppInfo.engineSogou = "https://wap.sogou.com/web/sl?bid=sogou-mobb-" + updata.sg + "&keyword=#KEY#"
                Configs.put("engineSogou",AppInfo.engineSogou)
                AppInfo.engineBaidu = "https://m.baidu.com/ssid=BAIDU_SSID_PLACEHOLDER/from=" + updata.bd + "/s?word=#KEY#"
                Configs.put("engineBaidu",AppInfo.engineBaidu)
            }
            App.runOnCurrentActivity {activity->
                var versionCode = 0
                val packageManager = activity.packageManager
                try {
                    // If the version lookup fails, versionCode stays 0, so any positive remote
                    // version counts as newer.
                    val packInfo = packageManager.getPackageInfo(activity.packageName, 1)
                    versionCode = packInfo.versionCode
                }catch (e:Exception){
                    e.printStackTrace()
                }catch (e: NoSuchMethodError){
                    e.printStackTrace()
                }
                run{
                    if(updata.version>versionCode){
                        //跳过更新
                        if(!tips && updata.version == (Configs.getInt("跳过版本",0))){
                            return@runOnCurrentActivity
                        }
                            run{
                                val title = updata.title
                                val message = "\n" + updata.text + "\n"
                                val btn1 = App.getStringRes(R.string.update)
                                val btn2 = App.getStringRes(R.string.cancel)
                                val btn3 = "跳过本版本"
                                DiaUtils.text(title, message, btn1, btn2, btn3) { k->
                                        when (k) {
                                            0 -> {
                                                // Choice 0 queues a background APK download when
                                                // apkUrl is set and a non-zero task id comes back;
                                                // otherwise it opens infoUrl.
                                                if (updata.apkUrl.isNotEmpty()) {
                                                    val dir = "${AppInfo.nullableTip}version/"
                                                    val f = File(dir)
                                                    if (!f.exists()) {
                                                        f.mkdirs()
                                                    }
                                                    val id = DownloadUtils.getOrCreateTaskId(
                                                        "mbrowser-" + updata.version + ".apk",
                                                        dir,
                                                        updata.apkUrl,
                                                        null
                                                    )
                                                    if (id != 0L) {
                                                        App.toast("后台下载中")
                                                        DownloadUtils.queueTask(id)
                                                        return@text
                                                    }
                                                }
                                                Manager.loadUrl(updata.infoUrl)
                                            }
                                            // Choice 2 records the version so that later non-tips
                                            // checks skip it; other choices do nothing.
                                            2 -> {
                                                Configs.putInt("跳过版本", updata.version)
                                                DiaUtils.showMessage("跳过更新提示后可在 设置 -> 关于软件 -> 检测新版 中进行更新。")
                                            }
                                        }
                                    }
                            }
                    }
                }
            }
            // Written after the dialog is handed to the activity, even when no newer version
            // exists, which starts the one-hour throttle.
            Configs.put("updateTime",System.currentTimeMillis().toString())
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 搜索源格式迁移
     */
    fun upEngine(q:EngineSql){
        //系统源跳过
        run {
            // Type-2 rows named after the built-in engines in this list are skipped.
            if(q.type==2){
                if(q.name in listOf<String>("百度","搜狗","秘迹","神马","谷歌","夸克","360","必应")){
                    return
                }
            }
        }
        // Any other type-2 row becomes a plain Engine with its keyword placeholder normalized.
        if(q.type==2){
            //url 替换
            val value = normalizeKeyword(q.value)
            Engine(q.name,value).save()
            return
        }
        //迁移
        try {
            // Types 3 and 4 become bundled engines whose value is a JSON list of ChildEng; other
            // types save nothing, and any parse error is logged.
            when(q.type){
                3->{
                    val mso = Gson().fromJson(q.value,MSouItem::class.java)
                    val childs = ArrayList<ChildEng>()
                    mso.engines.forEach{ se->
                        val c = ChildEng()
                        // Type-4 sub-engines become URL children ("u") and are dropped when their
                        // value is null; the others become "n" children that hold the whole item
                        // as JSON after its net URL is normalized.
                        if(se.type==4){
                            c.type = "u"
                            c.name = se.name
                            c.data = se.value ?: return@forEach
                            c.data = normalizeKeyword(c.data)
                        }else{
                            if(se.net?.url!=null)
                                se.net!!.url = normalizeKeyword(se.net!!.url!!)
                            c.type = "n"
                            c.name = se.name
                            c.data = Gson().toJson(se)
                        }
                        childs.add(c)
                    }
                    val ne = Engine(q.name)
                    ne.bale = true
                    ne.version = q.version
                    ne.value = Gson().toJson(childs)
                    ne.save()
                }
                4->{
                    val be = Gson().fromJson(q.value,BatchSearchItem::class.java) ?: return
                    be.item ?: return
                    val lists = ArrayList<ChildEng>()
                    be.item?.forEach { se->
                        val c = ChildEng()
                        // Type-2 items become URL children; the others must reference an existing
                        // QSql by qnId and store that row's sign as a "q" child, or they are
                        // skipped.
                        if(se.type==2){
                            c.name = se.name
                            c.type = "u"
                            c.data = normalizeKeyword(se.url)
                        }else{
                            if(se.qnId==0) return@forEach
                            val q = LitePal.find(QSql::class.java,se.qnId.toLong()) ?: return@forEach
                            c.name = se.name
                            c.type = "q"
                            c.data = q.sign
                        }
                        lists.add(c)
                    }
                    val ne = Engine(q.name)
                    ne.bale = true
                    ne.version = q.version
                    ne.value = Gson().toJson(lists)
                    ne.save()
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 替换文本中特定关键字为特定值
     */
    fun normalizeKeyword(ke:String?):String{
        // Replaces only the first placeholder found, in list order, but every occurrence of it:
        // "s?q=%s" gives "s?q=#KEY#", while "%key%&%s" gives "#KEY#&%s"; null returns an empty
        // string.
        if(ke==null) return ""
        var kr: String = ke
        val kw = listOf("%key%","%KEY%","%s","#key#")
        val it = kw.iterator()
        while (it.hasNext()){
            val k = it.next()
            if(kr.contains(k) ){
                kr = kr.replace(k,"#KEY#")
                break
            }
        }
        return kr
    }

}
