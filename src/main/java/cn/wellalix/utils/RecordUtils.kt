/*
 * Reads, changes and opens bookmark and history records stored in LitePal tables. Bookmarks form a
 * tree through the catalog column: type 15 rows are folders, their children store the folder id in
 * catalog, and catalog 0 is the top level. Type 2 rows open a url, type 5 rows hold JSON naming a
 * host folder of files under AppInfo.qmPath, and type 8 rows keep a VideoSql sign in value. Adding
 * and editing go through DiaUtils.input_catalog, whose folder button reaches
 * showBookmarkSortDialog via EditWebBookmarkButtonClick. buildBookmarkHtml writes the tree as
 * nested dt/dl HTML in the shape importBookmarks reads back.
 */
package cn.wellalix.utils

import android.os.Bundle
import android.view.View

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.page.videoplayer.VideoPage
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem

import org.jsoup.nodes.Element
import org.litepal.LitePal

import java.io.File

import app.ui.AppUtils2
import app.ui.int
import app.ui.substringBeforeFrom
import app.ui.FileUtils
import app.util.JsonUtils

object RecordUtils {

    /**
     * Null becomes an empty string. The ampersand is replaced first so the entities added by later
     * replacements are not escaped twice; for example a<b&c becomes a&lt;b&amp;c.
     */
    private fun escHtml(s:String?):String = (s ?: "").replace("&","&amp;").replace("\"","&quot;")
        .replace("<","&lt;").replace(">","&gt;")

    /**
     * Resolves both paths canonically and accepts host only if it lands strictly inside
     * base/host/. For example "../x" resolves outside and gives false, and an empty host resolves
     * to the directory itself, which lacks the trailing separator, so it also gives false.
     * canonicalFile can throw an IOException, so callers wrap this in try.
     */
    private fun isInHostDir(base:String, host:String):Boolean {
        val dir = File(base + "host/").canonicalFile
        val target = File(dir, host).canonicalFile
        return target.path.startsWith(dir.path + File.separator)
    }

    /**
     * The icon field is prefilled with a favicon path built from the url, using the whole url when
     * substringBeforeFrom returns null. New entries start in catalog 0.
     */
    fun addWebBookmark( name:String, url:String, event:(ok:Boolean)->Unit){
        DiaUtils.input_catalog(
            App.getStringRes(R.string.添加书签),
                App.getStringRes(R.string.title),name,
                App.getStringRes(R.string.url),url,
                App.getStringRes(R.string.icon),"${url.substringBeforeFrom(9,"/") ?: url}/favicon.ico",
                0,App.getStringRes(R.string.name_default),EditWebBookmarkButtonClick
                ,App.getStringRes(R.string.add),
                App.getStringRes(R.string.cancel)){ td0, td1, td2, catalogId, _ ->
                    App.log("td2", td2, td1)
                    // Only a non-empty title and url create a row of type 2 with the current time.
                    // Otherwise a toast is shown and event is never called.
                    if (!AppUtils2.isEmpty(td0) && !AppUtils2.isEmpty(td1)) {
                        val bookmark = Bookmark()
                        bookmark.name = td0
                        bookmark.type = 2
                        bookmark.url = td1
                        bookmark.catalog = catalogId
                        bookmark.img = td2
                        bookmark.time = System.currentTimeMillis()
                        event(bookmark.save())
                    } else {
                        App.toast(App.getStringRes(R.string.tipsNotNullTitleAndUrl))
                    }
                }
    }
    // 编辑网页书签；event(true) 表示已保存修改
    fun editWebBookmark(id:Int, event:(chg:Boolean)->Unit){
        // An unknown id reports false at once without opening the dialog.
        val bookmark = LitePal.find(Bookmark::class.java,id.toLong()) ?: return event(false)
        // Catalog 0, or a folder row that no longer exists, is shown under the default name.
        val catalogName = if (bookmark.catalog == 0) App.getStringRes(R.string.name_default)
            else LitePal.find(Bookmark::class.java,bookmark.catalog.toLong())?.name ?: App.getStringRes(R.string.name_default)
        DiaUtils.input_catalog(
            App.getStringRes(R.string.edit),
                App.getStringRes(R.string.title),bookmark.name,
                App.getStringRes(R.string.url),bookmark.url,
                App.getStringRes(R.string.icon),bookmark.img,
                bookmark.catalog,catalogName,EditWebBookmarkButtonClick
                ,App.getStringRes(R.string.confirm),
                App.getStringRes(R.string.cancel)){ td0, td1, td2, catalogId, _ ->
                    if (!AppUtils2.isEmpty(td0) && !AppUtils2.isEmpty(td1)) {
                        // The loaded entity is changed in place, so save() updates the existing
                        // row instead of inserting a new one.
                        bookmark.name = td0
                        bookmark.url = td1
                        bookmark.img = td2
                        bookmark.catalog = catalogId
                        event(bookmark.save())
                    } else {
                        App.toast(App.getStringRes(R.string.tipsNotNullTitleAndUrl))
                    }
                }
    }
    /**
     * Deletes a record plus whatever depends on it, according to its type, and always returns
     * true; null counts as already deleted.
     */
    fun deleteBookmark(sql:Bookmark?):Boolean{
        sql ?: return true
        if(sql.type==15){
            // A folder deletes all of its children first, recursing through nested folders, before
            // the folder row itself goes at the end.
            LitePal.where("catalog="+sql.id).find(Bookmark::class.java).forEach {
                deleteBookmark(it)
            }
        }else if(sql.type==5){
            try {
                // Host files are removed only when the JSON parses and the host passes
                // isInHostDir. Any failure here is swallowed, and the row is still deleted below.
                val qbd= JsonUtils.getParser().fromJson(sql.value, QmManager.QmBookmarkDataClass::class.java)
                qbd.host.let {
                    try {
                        if (isInHostDir(AppInfo.qmPath, it)) {
                            FileUtils.delete(AppInfo.qmPath+"host/"+it)
                        }
                    }catch (e:Exception){e.printStackTrace()}
                }
            }catch (e:Exception){}
        }
        else if(sql.type==8){
            // The linked video record is detached. It is deleted only when no HistorySql row with
            // its historyRecord id remains; otherwise it is saved with bookmarkRecord set to 0 so
            // history can still use it.
            val sq = LitePal.where("bookmarkRecord=${sql.id}").findFirst(VideoSql::class.java)
            if(sq!=null){
                sq.bookmarkRecord = 0
                if(LitePal.where("id=?", sq.historyRecord.toString()).count(HistorySql::class.java)==0){
                    sq.delete()
                }else sq.save()
            }

        }
        // Reached for every type, including types with no special handling.
        sql.delete()
        return true
    }

    fun openBookmark(sign:Int){
        // Dispatches on type. Types other than 2, 5 and 8 do nothing.
        val sql = LitePal.find(Bookmark::class.java,sign.toLong())
        if(sql==null){
            DiaUtils.showMessage(App.getStringRes(R.string.tips_data2null))
            return
        }
        when(sql.type){
            2 ->{
                Manager.loadUrl(sql.url)
            }
            5 ->{
                if(sql.type==5){
                    try {
                        val qbd= JsonUtils.getParser().fromJson(sql.value, QmManager.QmBookmarkDataClass::class.java)
                        // The host folder must lie inside both the qm and pending directories and
                        // must exist before it is copied into pendingTmpPath. An empty host skips
                        // the copy but still runs the action.
                        if(qbd.host.isNotEmpty()){
                            if(!isInHostDir(AppInfo.qmPath, qbd.host)
                                || !isInHostDir(AppInfo.pendingTmpPath, qbd.host)
                                || !FileUtils.exists(AppInfo.qmPath+"host/"+qbd.host)){
                                DiaUtils.showMessage(App.getStringRes(R.string.数据丢失))
                                return
                            }
                            FileUtils.copy(AppInfo.qmPath+"host/"+qbd.host,
                                AppInfo.pendingTmpPath+"host/"+qbd.host)
                        }
                        App.runOnBrowserActivity(OpenBookmarkAction(qbd))
                    }catch (e:Exception){
                        e.printStackTrace()
                        DiaUtils.showMessage(App.getStringRes(R.string.数据丢失))
                    }
                }

            }
            8 ->{
                openVideo(sql.value)
            }
        }
    }

    /**
     * The list shows the current folder first (catalog 0 uses the bookmark label), then its direct
     * subfolders, then an add entry with id -1.
     */
    fun showBookmarkSortDialog(buttonView:View, catalogID:Int, name:String, modifyListenrer:(newCatalogId:Int, newCatalogName:String)->Unit){
        val list = ArrayList<IListItem>().apply {
            if(catalogID==0){
                add(IListItem(0,App.getStringRes(R.string.bookmark)))
            }else{
                add(IListItem(catalogID,name))
            }
            LitePal.where("catalog=? and type=?",catalogID.toString(),15.toString()).find(Bookmark::class.java).forEach {
                add(IListItem(it.id.toInt(),it.name))
            }
            add(IListItem(-1,App.getStringRes(R.string.addsort)))
        }
        DiaUtils.redio_mini(list, null,
            120
            , AppUtils2.getX(buttonView), AppUtils2.getY(buttonView)){
            // The add entry asks for a name, creates a folder under catalogID and reports that new
            // folder as the choice.
            if(list[it].id==-1){
                DiaUtils.showSimpleInput(App.getStringRes(R.string.addsort),"") { n, v ->
                    if (n.isEmpty()) {
                        App.toast(App.getStringRes(R.string.notNullName))
                    } else {
                        val bookmark = Bookmark()
                        bookmark.catalog = catalogID
                        bookmark.type = 15
                        bookmark.name = n
                        bookmark.save()
                        modifyListenrer(bookmark.id.toInt(),bookmark.name)
                    }
                }
            }else if(list[it].id!=catalogID && LitePal.where("catalog=? and type=?",list[it].id.toString(),15.toString())
                    .count(Bookmark::class.java)>0){
                showBookmarkSortDialog(buttonView,list[it].id,list[it].name?:"",modifyListenrer)
            }else modifyListenrer(list[it].id, list[it].name?:"")
        }
    }

    /**
     * Builds the subtree of one catalog, ordered by position. Each folder becomes dt/h3 followed
     * by a nested dl built by recursion. Every other row becomes an anchor carrying type, and icon
     * and value only when they are non-empty, so importBookmarks can restore them.
     */
    fun buildBookmarkHtml(catalog:Int):String{
        return StringBuilder().apply {
            LitePal.order("position asc").where("catalog=$catalog").find(Bookmark::class.java).forEach {
                when (it.type) {
                    15 -> {
                        append("<dt>").append("<h3>").append(escHtml(it.name)).append("</h3>").append("\n")
                            .append("<dl>").append(buildBookmarkHtml(it.id.toInt())).append("</dl>").append("\n")
                            .append("</dt>")
                    }
                    else -> {
                        append("<dt>").append("<a href=\"").append(escHtml(it.url)).append("\" ")
                            .append(" type=\"").append(it.type).append("\" ")
                        if (it.img != "") {
                            append(" icon=\"").append(escHtml(it.img)).append("\" ")
                        }
                        if (it.value != "") {
                            App.log("value", it.value)
                            append(" value=\"").append(escHtml(it.value)).append("\" ")
                        }
                        append(" >").append(escHtml(it.name)).append("</a>").append("</dt>")
                    }
                }
            }
        }.toString()

    }

    /**
     * Same dispatch as openBookmark for the url and video types, but reads HistorySql rows.
     */
    fun openHistory(index:Int){
        val sql = LitePal.find(HistorySql::class.java,index.toLong())
        if(sql==null){
            DiaUtils.showMessage(App.getStringRes(R.string.tips_data2null))
            return
        }
        when(sql.type){
            2 ->{
                Manager.loadUrl(sql.url)
            }
            8 ->{
                openVideo(sql.value)
            }
        }
    }

    fun openVideo(sign: String){
        // The video is found by its sign string, and only its row id is passed to VideoPage under
        // "sqlId".
        val sql = LitePal.where("sign=?",sign)
            .findFirst(VideoSql::class.java)
        if(sql ==null){
            DiaUtils.showMessage("内容已丢失")
            return
        }else{
            App.runOnBrowserActivity {
                val id = sql.id
                val page = VideoPage()
                page.arguments = Bundle()
                page.arguments!!.putLong("sqlId", id)
                it.addPage(page)
            }
        }
    }

    /**
     * st is the folder that a following dl belongs to. An h3 sets st to its folder id, so the dl
     * after it is imported into that folder.
     */
    fun importBookmarks(element: Element, catalogId:Int){
        var st = catalogId
        for (it in element.children()) {
            when (it.tagName() ?: continue) {
                "dl" -> {
                    importBookmarks(it,st)
                }
                "h3" -> {
                    // A toolbar-folder h3 is skipped, so its dl goes into the current st instead
                    // of a new folder.
                    if (it.attr("PERSONAL_TOOLBAR_FOLDER") == "true") {
                        continue
                    }
                    // Reuses a folder with the same name under the same parent, so importing twice
                    // does not create duplicate folders.
                    val bookmark = LitePal.where("catalog=? and type=? and name=?",
                        catalogId.toString(),15.toString(),it.text())
                        .findFirst(Bookmark::class.java)?: Bookmark().apply {
                            catalog = catalogId
                            name = it.text()
                            type = 15
                            save()
                        }

                    st = bookmark.id.toInt()
                }
                "dt" -> {
                    if(it.children().size<=0)
                        continue

                    // Only the first child of a dt is read.
                    val c = it.children().first()!!

                    when (c.tagName()?:continue) {
                        "a" -> {
                            val name = c.text()
                            val url = c.attr("href")
                            val icon = c.attr("icon")
                            // An anchor is skipped when the same catalog already holds a row with
                            // the same url and name. A missing type attribute defaults to 2.
                            if(LitePal.where("catalog=? and url=? and name=?",
                                        catalogId.toString(),url,name)
                                    .findFirst(Bookmark::class.java)==null){
                                val bookmark = Bookmark().apply {
                                    type = if(!AppUtils2.isEmpty(c.attr("type"))) c.attr("type").int() else 2
                                    this.name = name
                                    this.url = url
                                    this.img = icon
                                    this.value = c.attr("value")?:""
                                    catalog = catalogId
                                }
                                bookmark.save()
                            }
                        }
                        "h3" -> {
                            // A dt that starts with an h3 is imported as a container, so its h3
                            // creates the folder and its inner dl fills it; this is the shape
                            // buildBookmarkHtml writes.
                            importBookmarks(it,catalogId)
                        }
                    }

                }
            }
        }
    }

}
