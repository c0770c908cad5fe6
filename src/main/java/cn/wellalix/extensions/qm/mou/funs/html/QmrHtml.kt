/*
 * Edits a QmHtml model through a two-row list (head and body) and registers a 正文 panel. Each
 * dialog edit writes to the row and to html at the same time. ininAttr rebuilds html from JSON and
 * fills both rows, and getAttr serializes html back, so the two calls form a round trip.
 */
package cn.wellalix.extensions.qm.mou.funs.html

import android.content.Context
import android.view.View
import cn.wellalix.extensions.qm.edit.QmouEditDataItem as AttrEditor
import cn.wellalix.extensions.qm.edit.QmEditorMouListener as EditorEvent
import cn.wellalix.extensions.qm.edit.QmouInterfacelItem as EditorPanel
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cn.wellalix.exten.qm.mou.funs.html.QmHtml

class QmrHtml(ctx: Context, event: EditorEvent) : AttrEditor(ctx,event) {

    /**
     * Always holds the current model. ininAttr replaces it wholesale, so edits made before that
     * call are dropped.
     */
    var html : QmHtml = QmHtml()
    lateinit var list: EdListView
    init {
        list = EdListView(ctx)
        // Row order matters: the click handler and ininAttr both map position 0 to head and 1 to
        // body.
        list.addItem(EdListItem(0,"head"))
        list.addItem(EdListItem(0,"body"))
        list.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                val item = list.itemList.get(position)
                // Edited text goes to both the row and the model, so getAttr already holds it
                // without a separate sync.
                DiaUtils.showEditDialog(item.name,item.name,item.value) { td0, td1 ->
                    item.value = td0
                    list.refreshItem(position)
                    if(position == 0) {
                        html.head = td0
                    }
                    else if(position == 1) {
                        html.body = td0
                    }
                }
            }
        }
        // The list is handed to the listener only after its rows and click handler are in place.
        nEvent.setAttr(list)

        val panel = EditorPanel()
        panel.name = "正文"
        panel.sign = "t"
        panel.values.add(EdListItem("content", "正文"))
        panel.values.add(EdListItem("prevUrl", "上页地址"))
        panel.values.add(EdListItem("nextUrl", "下页地址"))
        nEvent.setIns(panel)
    }

    override fun ininAttr(attr: String) {
        // Gson returns null for an empty string, so this falls back to a blank QmHtml.
        html = Gson().fromJson(attr, QmHtml::class.java) ?: QmHtml()
        var item = list.getItem(0)
        // A null head or body shows as an empty string, and non-null values go through toString.
        item.value = html.head?.toString() ?: ""
        item = list.getItem(1)
        item.value = html.body?.toString() ?: ""
        list.refreshItem(0)
        list.refreshItem(1)
    }

    override fun getAttr(): String {
        return Gson().toJson(html)
    }

}
