/*
 * Activity callback telling the list's adapter an item was inserted at its last position.
 */
package cn.nr19.u.view.list.i

import cn.wellalix.activity.BrowserActivity

/**
 * 通知列表末尾的新增项
 */
internal class AddCountActionHolder(private val view:IListView):(BrowserActivity)-> Unit{


    override fun invoke(it: BrowserActivity) {
        view.nAdapter!!.notifyItemInserted(view.list.size-1)
    }
}
