/*
 * Runs on an activity to show the scan's tips panel and put the given path into its tips text
 * view. If that view is not found, the panel stays visible with its old text.
 */
package cn.wellalix.frame.vue

import android.view.View
import android.widget.TextView
import cn.nr19.mbrowser.R
import androidx.appcompat.app.AppCompatActivity

class ShowScanTipsAction(private val scan: VueQmScan, private val path: String) : Function1<AppCompatActivity, Unit> {
    override fun invoke(activity: AppCompatActivity) {
        // Shows the tips panel and the starting path before scanning begins.
        scan.mTips.visibility = View.VISIBLE
        var view: TextView? = scan.findViewById<TextView>(R.id.tipstext)
        if (view == null) {
            return
        }
        view.setText(path)
    }
}
