/*
 * Edits variables in two steps. showUpdate collects a name and a value and passes a new item to
 * the listener; update then stores that item and refreshes its row.
 */
package plugin.app.feature.data.adapter

import cn.wellalix.config.App
import cn.wellalix.extensions.webextensions.item.ExtensionsVarItem
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListView

/**
 * 启动文件的变量列表：vars 为写入 start.json 的变量，list 显示它们（名称、值）。
 */
class VarAdapterHolder(val list: IListView, val vars: MutableList<ExtensionsVarItem>) {
    fun showUpdate(position: Int, listener: (ExtensionsVarItem) -> Unit) {
        val item = vars[position]
        // The new item keeps the old t. Only a and v come from the dialog.
        DiaUtils.input(App.getStringRes(R.string.variable), App.getStringRes(R.string.name), item.a, 0, App.getStringRes(R.string.value), item.v) { td0, td1 ->
            listener(ExtensionsVarItem().apply { t = item.t; a = td0; v = td1 })
        }
    }

    fun update(position: Int, v: ExtensionsVarItem) {
        // The list slot is replaced rather than changed, so any holder of the old item still sees
        // its old values.
        vars[position] = v
        list.get(position)?.apply { name = v.a; msg = v.v }
        list.re(position)
    }

    fun delete(position: Int) {
        vars.removeAt(position)
        list.del(position)
    }
}
