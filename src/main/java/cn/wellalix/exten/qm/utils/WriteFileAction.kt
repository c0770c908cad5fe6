/*
 * Exports the record identified by sqlId as a .mqz file. When invoked with a file name and a
 * directory, it rejects empty input and normalizes both into a path. It then calls
 * QmHostUtils.exportSourceFile, asking the user before replacing a file that already exists.
 */
package cn.wellalix.exten.qm.utils

import app.browser.ext.qm.util.QmHostUtils
import cn.wellalix.utils.DiaUtils
import app.ui.AppUtils2
import java.io.File

class WriteFileAction(
    private val sqlId: Long
) : ((String, String) -> Unit) {

    override fun invoke(
        td0: String,
        td1: String
    ) {
        // td0 is the file name and td1 the directory. If either is empty, a message is shown and
        // nothing is exported.
        if(
            td0.isEmpty() || AppUtils2.isEmpty(td1)
        ) {
            DiaUtils.showMessage("内容不可为空");
            return;
        }
        var tPath = td1
        var tName = td0
        // A trailing slash is added, so "/sdcard/a" and "x" become "/sdcard/a/x.mqz"; a name
        // already ending in ".mqz" keeps its extension.
        if(!td1.endsWith("/")){
            tPath += "/";
        }
        if(!tName.endsWith(".mqz")){
            tName += ".mqz";
        }
        val file = tPath + tName;
        // a failing existence check counts as "not existing"
        var exists = false
        try {
            exists = File(file).exists()
        } catch (e: Exception) {
        }
        if(exists){
            DiaUtils.text("欲存储文件已存在，是否替换。") {
                // Only dialog result 0 exports; any other result leaves the existing file as it
                // is.
                if(it == 0){
                    QmHostUtils.exportSourceFile(
                        sqlId,tPath,tName
                    )
                }
            }
        } else {
            QmHostUtils.exportSourceFile(
                sqlId,tPath,tName
            )
        }
    }
}
