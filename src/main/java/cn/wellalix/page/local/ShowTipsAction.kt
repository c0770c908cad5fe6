/*
 * Callable that shows the page's tips view and writes the given path into its tipstext view, if
 * that view is found.
 */
package cn.wellalix.page.local

import android.view.View
import android.widget.TextView
import cn.nr19.mbrowser.R
import androidx.appcompat.app.AppCompatActivity

class ShowTipsAction(
        private val outer: QmInstallView,
        private val path: String
): (AppCompatActivity) -> Unit{
    override fun invoke(it: AppCompatActivity) {
        outer.tips.visibility = View.VISIBLE
        outer.findViewById<TextView>(R.id.tipstext)?.text = path
    }
}
