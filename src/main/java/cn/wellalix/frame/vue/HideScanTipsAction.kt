/*
 * Hides the scan page's loading tips view when invoked with the browser activity.
 */
package cn.wellalix.frame.vue

import android.view.View
import cn.wellalix.activity.BrowserActivity

class HideScanTipsAction(private val scan: VueQmScan) : Function1<BrowserActivity, Unit> {
    override fun invoke(activity: BrowserActivity) {
        scan.mTips.visibility = View.GONE
    }
}
