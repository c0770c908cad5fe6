package cn.nr19.u.view.list.list_ed

/**
 * 通知列表末尾的新增项: the caller has already appended a row to the list's items.
 */
class EdListViewAdd(private val view: EdListView) : () -> Unit {

    override fun invoke() {
        view.nAdapter?.notifyItemInserted(view.list.size - 1)
    }
}
