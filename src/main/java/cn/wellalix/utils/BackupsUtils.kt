/*
 * Backs up and restores app data as a zip archive whose top-level folder names map to local
 * directories through folders(). createBackupArchive walks each existing folder recursively and
 * writes every file under its root name. restoreBackup reads the entries back and resolves each
 * one against the same map. createBackups and inin wrap these calls in background work, a
 * confirmation dialog and a file picker, and report the outcome on the UI thread.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.widget.FileSelector
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * 备份与恢复：把数据库、设置和轻站、脚本、广告规则、扩展目录打包为一个 .mzip（zip）文件，
 * 恢复时按相同的目录名解压回原处，重启后生效。
 */
object BackupsUtils {

    /** The backed-up folders, by their name inside the archive. */
    private fun folders(): Map<String, File> {
        // getDatabasePath with any name yields a file inside the databases directory, so its
        // parent is that directory; the name x only serves to derive the path.
        val ctx = App.getContext()
        val map = LinkedHashMap<String, File>()
        ctx.getDatabasePath("x").parentFile?.let { map["databases"] = it }
        map["shared_prefs"] = File(ctx.applicationInfo.dataDir, "shared_prefs")
        // Paths left empty in AppInfo get no entry, so such a folder is neither backed up nor
        // restored.
        if (AppInfo.qmPath.isNotEmpty()) map["qm"] = File(AppInfo.qmPath)
        if (AppInfo.scriptPath.isNotEmpty()) map["script"] = File(AppInfo.scriptPath)
        if (AppInfo.adblockPath.isNotEmpty()) map["adblock"] = File(AppInfo.adblockPath)
        if (AppInfo.extensionsPath.isNotEmpty()) map["extensions"] = File(AppInfo.extensionsPath)
        return map
    }

    /** Writes a new backup archive, name.mzip (mbrowser-<time>.mzip without a name), under the export folder; its path, or null when it fails. */
    fun createBackupArchive(name: String? = null): String? {
        return try {
            val dir = File(AppInfo.exportDir)
            if (!dir.exists()) dir.mkdirs()
            // A given name is used as is, e.g. daily gives daily.mzip; otherwise a 14-digit
            // yyyyMMddHHmmss stamp is used. An existing file with the same name is overwritten by
            // FileOutputStream.
            val out = File(dir, (name ?: "mbrowser-" + SimpleDateFormat("yyyyMMddHHmmss").format(Date())) + ".mzip")
            ZipOutputStream(FileOutputStream(out)).use { zip ->
                for ((root, folder) in folders()) {
                    // Folders that do not exist are left out rather than failing the backup.
                    if (folder.exists()) addToZip(zip, folder, root)
                }
            }
            out.path
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun addToZip(zip: ZipOutputStream, file: File, name: String) {
        if (file.isDirectory) {
            // Entry names join the root and the relative path with '/', e.g. qm/site/a.mqz.
            // listFiles returns null on an I/O error, and that directory is then skipped; empty
            // directories produce no entry.
            file.listFiles()?.forEach { addToZip(zip, it, name + "/" + it.name) }
            return
        }
        zip.putNextEntry(ZipEntry(name))
        // The file's bytes are copied into the current entry; closeEntry ends it before the next
        // putNextEntry.
        FileInputStream(file).use { it.copyTo(zip) }
        zip.closeEntry()
    }

    /** Unpacks a backup archive over the current data; throws when the file cannot be read. */
    fun restoreBackup(path: String) {
        val folders = folders()
        ZipInputStream(FileInputStream(path)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                // An entry qm/site/a.mqz has root qm and is written into the qm folder as
                // site/a.mqz.
                val root = entry.name.substringBefore("/")
                val folder = folders[root]
                // Entries outside the known folders, or leading out of them, are skipped.
                if (folder != null && !entry.isDirectory) {
                    val target = File(folder, entry.name.substringAfter("/"))
                    // Canonical paths resolve .. and links, so an entry such as qm/../x resolves
                    // outside the folder and is skipped. The trailing separator keeps a sibling
                    // like qm2 from matching qm.
                    if (target.canonicalPath.startsWith(folder.canonicalPath + File.separator)) {
                        target.parentFile?.mkdirs()
                        // copyTo reads only to the end of the current entry, and an existing file
                        // at the target is overwritten.
                        FileOutputStream(target).use { zip.copyTo(it) }
                    }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
    }

    /** 生成备份文件（name 为输入的文件名）并提示保存位置。 */
    fun createBackups(name: String? = null) {
        // The archive is built off the UI thread. The result is shown on the UI thread: a toast
        // when it is null, otherwise a dialog with the path.
        App.runInBackground {
            val path = createBackupArchive(name)
            App.runOnUi {
                if (path == null) App.toast("生成备份文件失败")
                else DiaUtils.text("备份完成：\n$path")
            }
        }
    }

    /**
     * 选择备份文件（.mzip）并恢复。ask 为 true 时先确认。
     */
    fun inin(ask: Boolean) {
        if (ask) {
            // text2 can only be closed by its buttons; button 0 re-enters with ask false, which
            // opens the picker.
            DiaUtils.text2("恢复备份会覆盖当前的数据与设置，重启后生效，是否继续？") {
                if (it == 0) inin(false)
            }
            return
        }
        App.un { activity ->
            FileSelector.show(activity, "mzip") { path ->
                App.runInBackground {
                    // Any exception from restoreBackup becomes the toast text instead of escaping
                    // the background task.
                    val msg = try {
                        restoreBackup(path)
                        "恢复完成，重启后生效"
                    } catch (e: Exception) {
                        e.printStackTrace()
                        "恢复失败：$e"
                    }
                    App.runOnUi { App.toast(msg) }
                }
            }
        }
    }
}
