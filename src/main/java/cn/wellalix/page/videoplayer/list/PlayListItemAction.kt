/*
 * Callable that, given the browser activity, redraws the one play-list row at the stored position.
 */
package cn.wellalix.page.videoplayer.list

import cn.wellalix.activity.BrowserActivity

class PlayListItemAction(private val listView:PlayListView,val position:Int):(BrowserActivity)->Unit{
    override fun invoke(p1: BrowserActivity) {
        listView.nAdapter.notifyItemChanged(position)
    }
}
