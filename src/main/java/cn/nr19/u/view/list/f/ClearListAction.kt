package cn.nr19.u.view.list.f

import cn.wellalix.activity.BrowserActivity
import list.adapter.ListRecyclerView

/**
 * 清空列表后刷新 adapter: the caller has already cleared the list's items; this refreshes every row.
 */
class ClearListAction(private val view: ListRecyclerView) : (BrowserActivity) -> Unit {

    override fun invoke(it: BrowserActivity) {
        view.nAdapter?.notifyDataSetChanged()
    }
}
