/*
 * Callable that hides the given QmInstallView's tips view when invoked with a BrowserActivity.
 */
package cn.wellalix.page.local

import android.view.View
import cn.wellalix.activity.BrowserActivity

class HideTipsAction(
        private val outer: QmInstallView
): (BrowserActivity)->Unit{
    override fun invoke(it: BrowserActivity) {
        outer.tips.visibility = View.GONE
    }
}
