/*
 * When invoked with a BrowserActivity, looks up the download record by the row's id2 and opens its
 * file; a missing record is skipped silently.
 */
package cn.wellalix.dialog

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.utils.AppUtils
import cn.nr19.u.view.list.i.IListItem

import org.litepal.LitePal

internal class DownloadOpenAction(private val item:IListItem) : (BrowserActivity) -> Unit {
    override fun invoke(it: BrowserActivity) {
        val sql = LitePal.find(DownloadSql::class.java, item.id2.toLong())
        if (sql != null) {
            AppUtils.openFile("${sql.dir}${sql.name}")
        }
    }

}
