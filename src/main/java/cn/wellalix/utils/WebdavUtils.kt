/*
 * Holds the WebDAV settings and the operations that move backups and bookmarks between the device
 * and the server. The four fields are read from app config when the object is first used, and each
 * client from createClient carries the current name and password. Each public operation works off
 * the main thread and reports through a listener that gets null on success. Bookmarks travel as
 * XBEL: exportXbel and appendBookmarks turn the catalog tree from catalog 0 into XML, and
 * importBookmarks turns it back into local rows.
 */
package cn.wellalix.utils

import cn.wellalix.utils.AppUtils
import app.util.text.StringHelper
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import app.ui.AppUtils2 as CommonUtils
import org.jsoup.nodes.Element
import org.litepal.LitePal
import com.blankj.utilcode.util.FileIOUtils
import com.thegrizzlylabs.sardineandroid.Sardine
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine
import java.io.File

object WebdavUtils {

  var webdavUrl = CommonUtils.getConfig("WebdavUrl","https://dav.jianguoyun.com/dav/")
  var webdavName = CommonUtils.getConfig("WebdavName","")
  var webdavPassword = CommonUtils.getConfig("WebdavPaww","")
  var webdavBackPath = CommonUtils.getConfig("WebdavBackPath","mbrowser/mbrowser.mzip")

  // WebDAV client logged in with the configured credentials
  fun createClient(): Sardine  = OkHttpSardine().apply {
    setCredentials(webdavName,webdavPassword)
  }

  /**
   * Downloads the archive at webdavBackPath into a new .mzip file under the cache path and
   * restores from it; called on the main thread, it reruns itself in the background and returns at
   * once.
   */
  fun reBackups(listener: (String?) -> Unit){

    if (CommonUtils.isMainThread()){
      App.runInBackground {
        reBackups(listener)
      }
      return
    }
    try {
      val client = createClient() as OkHttpSardine

      val inputStream = client.get(webdavUrl+webdavBackPath)
      if (inputStream == null){
        // A null stream is told apart by exists on the base URL: true gives the no-cloud-data message,
        // false the connection-failure one.
        listener(if (client.exists(webdavUrl)) "云端无数据" else  "链接 Webdav 失败")
        return
      }

      val path: String
      try {
        // The name is the md5 of "d" plus the current time in milliseconds, so each download
        // normally gets a fresh file; writeFileFromIS is called with append false, so existing
        // content would be replaced.
        path = AppInfo.cachePath + CommonUtils.md5("d" + System.currentTimeMillis()) + ".mzip"
        val file = File(path)
        val parentFolder = File(file.parent)
        if (!parentFolder.exists()) {
          parentFolder.mkdirs()
        }
        if (!file.exists()&&!file.createNewFile()){
          listener("失败")
          return
        }
        // write the downloaded stream into the local file
        FileIOUtils.writeFileFromIS(file,inputStream,false,null)

      } catch (e:Exception){
        e.printStackTrace()
        listener("下载文件失败")
        return
      }

      try {
        cn.wellalix.utils.BackupsUtils.restoreBackup(path)
        listener(null)
      } catch (ex: Exception){
        ex.printStackTrace()
        listener(ex.toString())
      }


    }catch (ex:Exception){
      ex.printStackTrace()
      listener(ex.toString())
    }
  }

  // 上传本地备份到云端（后台运行）；listener 成功时得 null，否则得消息
  fun upBackups(listener: (String?) -> Unit){
    App.runInBackground(UpBackupsTask(listener))
  }

  // 下载云端 Floccus 书签并导入（merge 为 false 时以云端为准），再上传（后台运行）
  fun reFloccus(listener: (String?) -> Unit, merge: Boolean){
    App.runInBackground(ReFloccusTask(listener, merge))
  }

  // 以本地书签替换云端 Floccus 书签文件（后台运行）
  fun upFloccus(listener: (String?) -> Unit){
    App.runInBackground {
      try {
        var parentPath = webdavUrl+StringHelper.substringBeforeLast(getFloccusPath(),"/")
        if (parentPath == null) parentPath = ""
        val client = createClient() as OkHttpSardine
        if (!client.exists(parentPath)){
          client.createDirectory(parentPath)
        }
        if (!client.exists(parentPath)) {
          listener("无法连接云端，请检查数据填入数据是否正确。")
          return@runInBackground
        }
        client.put(webdavUrl+getFloccusPath(),exportXbel().toByteArray())
        listener(null)
      } catch (e: Exception){
        listener(e.toString())
      }
    }
  }

  /**
   * Builds the XBEL text: the XML declaration and doctype, then an xbel root whose comment records
   * the id of the last stored bookmark (0 when the table is empty), then the tree from catalog 0.
   * Returns an empty string if the empty document cannot be created.
   */
  fun exportXbel(): String {
    val document = CommonUtils.toHtmlElement("") ?: return ""
    document.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "                   <!DOCTYPE xbel PUBLIC \"+//IDN python.org//DTD XML Bookmark Exchange Language 1.0//EN//XML\"\n" +
      "                   \"http://pyxml.sourceforge.net/topics/dtds/xbel.dtd\">")
    val last = LitePal.findLast(Bookmark::class.java)
    var highestId = 0L

    if(last != null) {
      highestId = last.id
    }
    val xbel = document.appendElement("xbel")
    xbel.attr("version","1.0")
    xbel.append("<!--- highestId :$highestId: for Floccus bookmark sync browser extension -->")
    appendBookmarks(0,xbel)

    return document.html()
  }

  /**
   * Appends the given catalog's entries in ascending position, recursing into each folder with its
   * id as the child catalog, so the XML nests as the catalog tree does; rows of other types are
   * skipped.
   */
  fun appendBookmarks(catalog: Long,el: Element) {
    for (bookmark in LitePal.order("position asc")
      .where("catalog=$catalog").find(Bookmark::class.java)){
      // 15: folder, 2: bookmark
      if (bookmark.type == 15){
        val folder = el.appendElement("folder")
        folder.attr("id",bookmark.id.toString())
        folder.appendElement("title").appendText(bookmark.name)
        appendBookmarks(bookmark.id,folder)

      } else if (bookmark.type == 2) {
        val a = el.appendElement("bookmark")
        a.attr("id", bookmark.id.toString())
        a.attr("href", bookmark.url)
        a.appendElement("title").appendText(bookmark.name)
      }
    }
  }

  fun getFloccusPath():String
  {
    return CommonUtils.getConfig("WebdavFloccusPath","floccus/bookmarks.xbel")
  }

  /**
   * Matches each child element to a row of this catalog, by id, or for folders by name; a matched
   * row leaves the candidate list, so it is used once. Otherwise the row with that id from any
   * catalog is reused, or a new Bookmark made. Folders are saved before recursing so their id is
   * set as the children's catalog.
   */
  fun importBookmarks(merge: Boolean,catalog: Int,e: Element) {
    var bookmarks: MutableList<Bookmark> = LitePal.where("catalog=$catalog").find(Bookmark::class.java) ?: ArrayList()
    var position = 0
    for (child in e.children()){
      // Every child counts, a title element included, so in a folder whose first child is its
      // title the first entry gets position 2.
      position ++
      val type = child.tagName()
      if (type != null && !type.trim().equals("title", ignoreCase = true)){
        val id = StringHelper.toLong(child.attr("id") ?: "")
        val title = child.selectFirst("title")!!.text()

        if (title != null){
          var old: Bookmark? = null
          for (i in bookmarks.indices){
            val bk = bookmarks[i]
            if(bk.id == id || (bk.name == title && bk.type == 15 && type.trim().equals("folder", ignoreCase = true))) {
              old = bk
              bookmarks.removeAt(i)
              break
            }
          }
          val bk = old ?: (LitePal.find(Bookmark::class.java,id) ?: Bookmark())
          bk.name = title
          bk.catalog = catalog
          bk.position = position
          if(type.trim().equals("bookmark", ignoreCase = true)){
            bk.type = 2
            bk.url = child.attr("href") ?: ""
            bk.save()
          } else if (type.trim().equals("folder", ignoreCase = true)){
            bk.type = 15
            bk.save()
            this.importBookmarks(merge,bk.id.toInt(),child)
          }
        }
      }
    }

    // without merging, delete local entries of this catalog that are not in the remote file
    if (!merge){
      for (b in bookmarks){
        if (b.type == 15 || b.type == 2){
          val bk = LitePal.find(Bookmark::class.java,b.id)
          // The catalog is read again because a row matched by id in another folder during this
          // import has moved there and must not be deleted.
          if (bk?.catalog == catalog) RecordUtils.deleteBookmark(b)
        }
      }
    }
  }
}
