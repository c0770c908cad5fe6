/*
 * Callback that redraws every row of a YListView's adapter.
 */
package cn.nr19.u.view.list.i

import cn.wellalix.activity.BrowserActivity

class ClearNotifier(val view: YListView): (BrowserActivity)->Unit {
    override fun invoke(it: BrowserActivity) {
        view.nAdapter!!.notifyDataSetChanged()
    }
}
