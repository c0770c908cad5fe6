/*
 * Callback that ignores its activity argument and redraws every row of a YListView's adapter.
 */
package cn.nr19.u.view.list.i

import cn.wellalix.activity.BrowserActivity

/** adapter刷新通知 */
 class AddNotifier(val view:YListView): (BrowserActivity)->Unit {
    override fun invoke(it: BrowserActivity) {
        view.nAdapter!!.notifyDataSetChanged()
    }
}
