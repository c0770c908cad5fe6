/*
 * Applies an edit result to a QmSql record. It first sets the catalog name from the chosen catalog
 * id. If the first text is non-blank and differs from the current name, it also renames the record
 * and rewrites its main.json under the qm path. The record is then saved in every case, and the
 * listener gets its sign.
 */
package cn.wellalix.utils

import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.QmCatalogSql
import cn.wellalix.config.sql.QmSql
import com.google.gson.Gson
import org.apache.commons.lang3.StringUtils
import org.litepal.LitePal
import org.litepal.extension.find
import java.io.File
import java.io.FileOutputStream

class QmCatalogSaveListener(
        private val sql: QmSql,
        private val listener: (sign: String) -> Unit
        ): (
            String,
            String,
            String,
            Int,
            String
            ) -> Unit {
    override fun invoke(
        td0: String,
        td1: String,
        td2: String,
        newCatalogId: Int,
        newCatalogName: String
    ) {
        // A catalog id with no matching row yields an empty catalog name.
        sql.catalogName = LitePal.find<QmCatalogSql>(newCatalogId.toLong())?.name?:""
        if (sql.name != td0 && !StringUtils.isBlank(td0)) {
            sql.name = td0
            val json = QmManager.instance.readMainJson(sql.sign)
            json?.name = td0
            if (json != null) {
                // Rewrite the item's main.json with the new name
                val file = File(AppInfo.qmPath + json.sign + "/main.json")
                val value = Gson().toJson(json)
                try {
                    val dir = File(file.parent)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    // The file is written only if it exists or can be created. Errors are just
                    // printed, and the save below still runs.
                    if (file.exists() || file.createNewFile()) {
                        val stream = FileOutputStream(file)
                        stream.use {
                            stream.write(value.toByteArray(Charsets.UTF_8))
                            stream.flush()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        sql.save()
        listener(sql.sign)
    }
}
