/*
 * Writes one QmSql entry's source text to a UTF-8 "<name>.mqz" file in the given directory and
 * shows a toast with the result. An empty name or directory shows a not-null tip and stops.
 * Otherwise the message starts as failure and becomes success only once the bytes are written.
 */
package cn.wellalix.frame.vue

import cn.wellalix.config.App
import cn.wellalix.config.sql.QmSql
import cn.nr19.mbrowser.R
import java.io.File
import java.io.FileOutputStream
import app.browser.ext.qm.util.QmHostUtils

class WriteFileLambda(private val sql: QmSql) : (String, String) -> Unit {
    override fun invoke(name: String, dir: String) {
        //文件名不可为空
        if (name.isEmpty()) {
            App.toast(App.stringRes(R.string.tipsValueNotNull))
            return
        }

        if (dir.isEmpty()) {
            App.toast(App.stringRes(R.string.tipsValueNotNull))
            return
        }
        var msg = App.stringRes(R.string.fail)

        val value = QmHostUtils.buildSourceText(sql.id)
        // A null or empty source text skips writing, and the fail message is shown.
        if (!value.isNullOrEmpty()){
            val fname = "$name.mqz"
            val d = File(dir)
            if (!d.exists())
                d.mkdirs()

            // For example, name "demo" and dir "/sdcard/x" give "/sdcard/x/demo.mqz".
            val file = File(dir + File.separator + fname)
            var i = false
            try {
                val parent =
                    file.parent
                val parentFile =
                    File(parent)
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                }
                // FileOutputStream opens an existing file in its default mode, which truncates it,
                // so an export overwrites the file and does not append to it.
                if (file.exists() || file.createNewFile()) {
                    val fileOutputStream = FileOutputStream(file)

                    try {
                        fileOutputStream.write(value.toByteArray(Charsets.UTF_8))
                        fileOutputStream.flush()
                    } finally {
                        // Closing in finally releases the stream even if the write throws. That
                        // exception then reaches the outer catch, and i stays false.
                        fileOutputStream.close()
                    }

                    // This is reached only after write, flush and close all finish without
                    // throwing.
                    i = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            msg = if (i) {
                App.stringRes(R.string.已写出文件)
            } else {
                App.stringRes(R.string.fail)
            }
        }
        App.toast(msg)
    }
}
