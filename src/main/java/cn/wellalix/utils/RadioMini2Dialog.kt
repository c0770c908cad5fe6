/*
 * Wraps a position callback so it also receives that item's name.
 */
package cn.wellalix.utils

import cn.nr19.u.view.list.i.IListItem

/**
 * 单选菜单的回调：把 RadioMiniDialog 回报的位置连同该项文字（list 中的 name）一并交给 listener。
 */
class RadioMini2Dialog(
    private val listener: (Int, String) -> Unit,
    private val list: List<IListItem>
) : (Int) -> Unit {
    override fun invoke(pos: Int) {
        // A null name is sent as empty text.
        listener(pos, list[pos].name ?: "")
    }
}
