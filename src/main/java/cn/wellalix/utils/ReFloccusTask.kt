/*
 * Runs a two-way sync of the XBEL bookmark file on the WebDAV server. It checks the base URL,
 * downloads the file at getFloccusPath, and imports its xbel element into the local bookmark
 * table. It then hands App.startTask a block that writes the local bookmarks back to the same
 * path. The listener receives a message on each failure and null only after that upload succeeds,
 * so a failed download stops before anything is uploaded.
 */
package cn.wellalix.utils

import app.util.text.StringHelper
import cn.wellalix.config.App
import app.ui.AppUtils2 as CommonUtils
import org.apache.commons.io.IOUtils
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine

/**
 * merge is passed straight to importBookmarks; when false, local entries absent from the remote
 * file are deleted before the upload.
 */
class ReFloccusTask(private val listener: (String?) -> Unit,private val merge: Boolean) : () -> Unit {
  override fun invoke() {

    val client: OkHttpSardine

    try {
      val connection = WebdavUtils.createClient() as OkHttpSardine
      if (!connection.exists(WebdavUtils.webdavUrl)) {
        listener("链接 Webdav 失败")
        return
      }
      client = WebdavUtils.createClient() as OkHttpSardine
    } catch (ex: Exception) {
      listener(ex.toString())
      ex.printStackTrace()
      return
    }

    try {
      if (!client.exists(WebdavUtils.webdavUrl+WebdavUtils.getFloccusPath())) {
        listener("找不到文件 ${WebdavUtils.getFloccusPath()}")
        return
      }
      val inputStream = client.get(WebdavUtils.webdavUrl+WebdavUtils.getFloccusPath())
      // If the downloaded text holds no xbel element, the import is skipped, but the upload below
      // still runs and overwrites the remote file with the local bookmarks.
      CommonUtils.toHtmlElement(inputStream.use { stream -> IOUtils.toString(stream,"UTF-8") })?.selectFirst("xbel")?.let {
        WebdavUtils.importBookmarks(merge,0,it)
      }
      // upload the merged bookmarks back to the server
      App.startTask {
        try {
          val connection = WebdavUtils.createClient() as OkHttpSardine
          if (!connection.exists(WebdavUtils.webdavUrl)) {
            listener("链接 Webdav 失败")
            return@startTask
          }
          var parentPath = WebdavUtils.webdavUrl+StringHelper.substringBeforeLast(WebdavUtils.getFloccusPath(),"/")
          if (parentPath == null) parentPath = ""
          val client = WebdavUtils.createClient() as OkHttpSardine
          if (!client.exists(parentPath)){
            client.createDirectory(parentPath)
          }
          if (!client.exists(parentPath)) {
            listener("无法连接云端，请检查数据填入数据是否正确。")
            return@startTask
          }
          val ex = WebdavUtils.exportXbel()
          client.put(WebdavUtils.webdavUrl+WebdavUtils.getFloccusPath(),ex.toByteArray())
          listener(null)

        } catch (e: Exception){
          listener(e.toString())

        }
      }


    } catch (ex: Exception) {
      listener(ex.toString())
      ex.printStackTrace()
    }


  }
}
