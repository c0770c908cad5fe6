/*
 * Feeds every edit of a search field into HistoryView.filter; only onTextChanged acts.
 */
package cn.wellalix.page.local

import android.text.Editable
import android.text.TextWatcher
import cn.wellalix.frame.view.HistoryView

/**
 * 搜索框文本改变事件
 */

class SearchTextWatcher(private val historyView:HistoryView): TextWatcher {

    override fun afterTextChanged(p0: Editable) {

    }

    override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        // The whole current text is passed each time, including an empty string once the field is
        // cleared.
        historyView.filter(p0.toString())
    }

}
