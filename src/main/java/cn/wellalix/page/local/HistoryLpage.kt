/*
 * Assembles the history page: a HistoryView inside a titled page, whose search field filters the
 * list on every edit and whose clear button asks before deleting all history.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.widget.EditText
import app.pages.local.TitledFramePage as LocalPage
import cn.wellalix.config.App
import cn.wellalix.frame.view.HistoryView
import cn.nr19.mbrowser.R

class HistoryLpage(ctx:Context):LocalPage(ctx,null){

    init {

        val historyView = HistoryView(ctx)

        // Both views come from the lpage_c layout, so it must contain editRetrieval and
        // buttonClear.
        findViewById<EditText>(R.id.editRetrieval).addTextChangedListener(SearchTextWatcher(historyView))

        findViewById<View>(R.id.buttonClear).setOnClickListener(
            ClearClickListener(historyView)
        )

        setView(historyView)
        setName(App.getString(R.string.historyRecord))
    }

    override fun getLayout(): Int {
        return R.layout.lpage_c
    }
}
