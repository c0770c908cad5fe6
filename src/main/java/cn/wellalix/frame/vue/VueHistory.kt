/*
 * Builds the history page. A HistoryListView is filtered live by the search box through
 * HistoryFilterWatcher, and RetrievalKeyListener empties the box on Enter, which restores the full
 * list. The clear button asks for confirmation. On choice 0 it empties the list, deletes every
 * HistorySql row, and deletes VideoSql rows whose bookmarkRecord is 0.
 */
package cn.wellalix.frame.vue

import android.content.Context
import android.view.View
import android.widget.EditText
import app.pages.local.TitledFramePage
import cn.wellalix.config.App
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import org.litepal.LitePal

class VueHistory(ctx: Context) : TitledFramePage(ctx,null) {

    override fun getLayout() = R.layout.lpage_history

    init {
        val historyList = HistoryListView(ctx)
        historyList.onOpenNewPageListener = {
            onOpenPageListener?.invoke()
        }
        val etx = findViewById<EditText>(R.id.editRetrieval)

        etx.clearFocus()

        etx.setOnKeyListener(RetrievalKeyListener(ctx,etx))

        etx.addTextChangedListener(HistoryFilterWatcher(historyList))

        val buttonClear = findViewById<View>(R.id.buttonClear)
        buttonClear.setOnClickListener{
            DiaUtils.text(App.getStringRes(R.string.tips_clear_all_record),{
                if(it == 0){
                    historyList.clear()
                    LitePal.deleteAll(HistorySql::class.java)
                    // VideoSql rows with a nonzero bookmarkRecord are kept.
                    LitePal.deleteAll(VideoSql::class.java,"bookmarkRecord=0")
                }
            },App.getStringRes(R.string.confirm),App.getStringRes(R.string.cancel))


        }
        setView(historyList)
        setName(App.getStringRes(R.string.historyRecord))
    }
}
