/*
 * When a row of an EdListView is long-pressed, a small menu with edit, copy and delete ("编辑",
 * "复制", "删除") opens near the press point. The menu callback receives the chosen index, which is
 * matched against the array order passed to redio_mini. Index 0 opens a two-field input dialog
 * prefilled with the row's sign and value. Index 1 appends a new item, and index 2 removes the row
 * after a confirmation. Each action looks the row up again by the captured pos when the callback
 * runs, so it acts on whatever sits at that position then.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ListViewItemLongClickListener(val listView: EdListView): BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, pos: Int): Boolean {
        // x is the list's recorded touch-down X and y comes from the pressed row view, so the menu
        // is placed where the finger went down on that row.
        val x = listView.nDownPositionX
        val y = UView.getY(view)
        val cb:(Int)->Unit = {
            // 点击回调，内为下标
            if(it == 0) {
                DiaUtils.input(
                    "编辑",
                    "变量名",
                    listView.get(pos).sign,
                    1,
                    "变量值(和接口一样操作)",
                    listView.get(pos).value,
                    null,
                    null,
                    "修改",
                    "取消"
                ) { td0, td1 ->
                    if(td0.isEmpty()) {
                        return@input
                    }
                    // An empty name aborts the edit at the return above. Otherwise sign and name
                    // are both set to the typed text, so they end up equal, and refreshItem
                    // redraws only this row.
                    listView.get(pos).sign = td0
                    listView.get(pos).name = td0
                    listView.get(pos).value = td1
                    listView.refreshItem(pos)
                }
            }
            // 复制
            else if(it == 1) {
                App.runOnUi {
                    // The copy is built from the source's name rather than its sign, with 0 as its
                    // first constructor argument. It is appended at the end of the list rather
                    // than next to the source.
                    listView.add(EdListItem(0, listView.get(pos).name, listView.get(pos).value))
                }
            }
            // 删除
            else if(it == 2) {
                // 删除确认弹窗
                DiaUtils.text(
                    App.getString(R.string.delete),
                    listener = { b ->
                        if(b == 0) {
                            // The row is removed only when the confirmation listener reports 0;
                            // any other value leaves the list unchanged.
                            listView.remove(pos)
                        }
                    }
                )
            }
        }
        // 显示一个列表
        DiaUtils.redio_mini(
            cb,
            arrayOf("编辑","复制","删除"),
            x,
            y
        )
        // Returning true consumes the long press.
        return true
    }
}
