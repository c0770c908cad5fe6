/*
 * Passed to the browser activity, this redraws only the row at pos in the view's adapter.
 */
package cn.wellalix.exten.webextensions.filelist

import cn.wellalix.activity.BrowserActivity

class RefreshItemCallback(private val view: ExtensionsFileListView, private val pos: Int): (BrowserActivity)->Unit{
    override fun invoke(it: BrowserActivity) {
        view.listAdapter.notifyItemChanged(pos)
    }
}
