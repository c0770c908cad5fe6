/*
 * Edits events in two steps. showUpdate asks for a new path and hands the result to the listener;
 * the caller then applies it with update, which writes both events and the shown row.
 */
package plugin.app.feature.data.adapter

import app.explorer.data.FileSummary
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.i.IListView
import plugin.app.feature.data.item.EventItem

/**
 * 启动文件的事件列表：events 为写入 start.json 的事件，list 显示它们（事件名、动作）。
 */
class TextAdapterHolder(val list: IListView, val events: MutableList<FileSummary>) {
    fun showUpdate(position: Int, listener: (EventItem) -> Unit) {
        val item = events[position]
        DiaUtils.input(item.name, item.name, item.path) { td0, _ ->
            listener(EventItem().apply { name = item.name; path = td0 })
        }
    }

    fun update(position: Int, v: EventItem) {
        events[position].name = v.name
        events[position].path = v.path
        list.get(position)?.apply { name = v.name; msg = v.path }
        list.re(position)
    }

    fun delete(position: Int) {
        events.removeAt(position)
        // events and list are removed at the same index, so the two must stay aligned.
        list.del(position)
    }
}
