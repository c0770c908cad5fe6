/*
 * When invoked with true, writes all bookmarks under catalog 0 to an HTML file; a message is shown
 * either way. False shows the missing-permission text, and true shows the success text followed by
 * the written path.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RecordUtils
import cn.nr19.mbrowser.R
import app.ui.FileUtils
import java.text.SimpleDateFormat
import java.util.Date

object EchoHtmlCallback : (Boolean)->Unit {
    override fun invoke(it: Boolean) {
        DiaUtils.showMessage(
            if (!it){
                App.getStringRes(R.string.tips_noFileRead2WritePw)
            }else{
                val path = AppInfo.exportDir
                val time = System.currentTimeMillis()
                val dateText = SimpleDateFormat("yyyyMMdd").format(Date(time))
                // exportDir is joined without a separator, so it must end with one. The name
                // carries a yyyyMMdd stamp, so exports on the same day target the same file.
                val path2 = "${path}bookmark_${dateText}.html"
                FileUtils.createDir(AppInfo.exportDir)
                FileUtils.writeText(path2,
                    "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">"+"\n"+
                    "<TITLE>Bookmarks</TITLE>"+"\n"+
                    "<H1>Bookmarks</H1>" +"\n"+
                     "<dl>"+"\n"+
                    RecordUtils.buildBookmarkHtml(0)+"\n"+
                            "</dl>"+"\n"
                )
                App.getStringRes(R.string.tips_write_file_complete)+"\n\n$path2"
            }
        )
    }
}
