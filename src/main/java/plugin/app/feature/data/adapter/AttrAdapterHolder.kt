/*
 * Opens an input dialog named after the row and prefilled with its value, then writes the entered
 * text back to that row.
 */
package plugin.app.feature.data.adapter

import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * 启动文件属性列表（名称、版本、作者、介绍）：修改一项的值。
 */
class AttrAdapterHolder(val list: EdListView) {
    fun showUpdate(position: Int) {
        DiaUtils.input(list.getName(position), list.getName(position), list.getValueTd(position)) { td0, _ ->
            list.setValue(position, td0)
        }
    }
}
