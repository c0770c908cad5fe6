/*
 * Shows browsing history in a list dialog whose layout supplies a search box and a clear button.
 * Each text change filters the HistoryView by the full current text. Clear asks for confirmation,
 * then empties the view and deletes the stored records. Opening an entry calls closeCallback
 * before close, the reverse of the order the other dialogs here use.
 */
package cn.wellalix.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import cn.wellalix.config.App
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.frame.view.HistoryView
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import core.view.dialog.BaseListDialog
import org.litepal.LitePal

class HistoryDialog : BaseListDialog() {

    override fun layoutRes(): Int {
        return layoutId
    }

    /**
     * layoutRes reads this field, which is set when the object is constructed.
     */
    private var layoutId = R.layout.diapage_c

    init {
        contentBuilder = {
            val historyView = HistoryView(ctx)
            rootView().findViewById<EditText>(R.id.editRetrieval).addTextChangedListener(SearchTextWatcher(historyView))
            rootView().findViewById<ImageView>(R.id.buttonClear).setOnClickListener {
                DiaUtils.text(
                    null,
                    App.getString(R.string.tips_clear_all_record),
                    App.getString(R.string.determine),
                    {
                        // Only choice 0 wipes the history; any other choice leaves the view and
                        // the database unchanged.
                        if (it == 0) {
                            historyView.clearList()
                            LitePal.deleteAll(HistorySql::class.java)
                            // Only videos with bookmarkRecord equal to 0 are removed, so rows
                            // marked as bookmarked stay.
                            LitePal.deleteAll(VideoSql::class.java,"bookmarkRecord=0")
                        }
                    },
                    App.getString(R.string.cancel)
                )
            }
            historyView.onOpenNewPageListener = {
                closeCallback?.invoke()
                close()
            }
            setContent(historyView)

            title =App.getString(R.string.historyRecord)
        }
    }

    /**
     * Passes the search text to the history view; only onTextChanged does anything.
     */
    private class SearchTextWatcher(private val view: HistoryView) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Runs on every keystroke, including when the box is cleared, which passes an empty
            // filter string.
            view.filter(s.toString())
        }

        override fun afterTextChanged(s: Editable) {
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
