/*
 * Uploads a newly built local backup archive to webdavBackPath on the WebDAV server, creating the
 * parent folder first when needed; the listener gets null on success and a message on any failure,
 * including an exception.
 */
package cn.wellalix.utils

import app.util.text.StringHelper
import app.ui.AppUtils2 as CommonUtils
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine
import java.io.File

class UpBackupsTask(val listener: (String?) -> Unit) : () -> Unit {
  override fun invoke() {

    try {
      val path = cn.wellalix.utils.BackupsUtils.createBackupArchive()
      if (path != null){

        if (CommonUtils.isEmpty(WebdavUtils.webdavBackPath)) {
          listener("备份文件名不可为空")
          return
        }
        var parentPath =  WebdavUtils.webdavUrl+StringHelper.substringBeforeLast(WebdavUtils.webdavBackPath,"/")
        if (parentPath == null) parentPath = ""
        val client = WebdavUtils.createClient() as OkHttpSardine
        // create the remote folder if it does not exist yet
        if (!client.exists(parentPath)) {
          client.createDirectory(parentPath)
        }

        // The second exists check catches a createDirectory that did not take effect, so the put
        // is attempted only when the folder is present.
        if (!client.exists(parentPath)) {
          listener("无法连接云端，请检测数据填入数据是否可用。")
          return
        }
        client.put(WebdavUtils.webdavUrl+WebdavUtils.webdavBackPath,File(path), "")
        listener(null)
      } else {
        listener("生成备份文件失败")
      }

    } catch (ex: Exception) {
      listener(ex.toString())
    }
  }
}
