/*
 * Reads the chosen file as UTF-8 text and parses it with Jsoup. Its body is imported into catalog
 * 0 through RecordUtils.importBookmarks, and then the view is reloaded.
 */
package cn.wellalix.frame.vue

import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RecordUtils
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import org.jsoup.Jsoup
import java.io.File
import java.io.FileInputStream

class ImportPathCallback(private val view: BookmarkListView) : (String) -> Unit {
    override fun invoke(path: String) {
        var code: String? = null
        var exists = false
        try {
            exists = File(path).exists()
        } catch (e: Exception) {
            // an unreadable path is treated as missing
        }
        if (exists) {
            try {
                FileInputStream(File(path)).use { inputStream ->
                    val bytes = ByteArray(inputStream.available())
                    inputStream.read(bytes)
                    code = String(bytes, Charsets.UTF_8)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // code stays null when the file is missing, the existence check throws or reading fails.
        // An empty file still yields "" and goes on to the import.
        if (code == null){
            DiaUtils.showMessage(App.getStringRes(R.string.内容为空))
        }else{
            val doc = Jsoup.parse(code).body()
            RecordUtils.importBookmarks(doc, 0)
            view.reloadBookmarks()
        }
    }
}
