/*
 * Asks for confirmation, then wipes the history shown by a HistoryView: the on-screen list plus
 * the stored history rows.
 */
package cn.wellalix.page.local

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.frame.view.HistoryView
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import org.litepal.LitePal

/**
 * 清除按钮事件
 */

class ClearClickListener(private val historyView:HistoryView): View.OnClickListener {

    override fun onClick(p0: View?) {
        val s = App.getString(R.string.tips_clear_all_record)
        val listener = { index: Int ->
            if (index == 0) {
                historyView.clearList()
                LitePal.deleteAll(HistorySql::class.java)
                // Only video rows whose bookmarkRecord is 0 are deleted, so rows with a nonzero
                // value survive the clear.
                LitePal.deleteAll(VideoSql::class.java, "bookmarkRecord=0")
            }
            Unit
        }
        val s1 = App.getString(R.string.determine)
        val s2 = App.getString(R.string.cancel)
        DiaUtils.text(null, s, s1, listener, s2)
    }

}
