/*
 * Edits an HTML rule's head and body as two editable list rows, and keeps them in step with a
 * QmHtml object that is stored as JSON. The constructor builds the rows and sets a click handler.
 * That handler opens a text dialog and writes the result back to both the row and htmlData. The
 * constructor then binds the view and registers a fixed content/prev/next field group.
 * onAttrChanged replaces htmlData from JSON and refreshes both rows, and getKey turns it back into
 * JSON.
 */
package cn.wellalix.exten.qm.mou.funs.html

import android.content.Context
import android.view.View
import app.list.ui.BaseListHelper
import app.list.ui.ListData
import app.list.ui.ListEditor
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

class QmrHtml(ctx: Context, event: ListEditor):
    BaseListHelper(ctx, event) {

    var htmlData = QmHtml()
    var listView : EdListView

    init {
        listView = EdListView(ctx)
        // Row order matters, because the click handler and onAttrChanged treat index 0 as head and
        // index 1 as body.
        listView.addItem(EdListItem(0,"head"))//0
        listView.addItem(EdListItem(0,"body"))//1

        listView.nAdapter?.setOnItemClickListener(object:BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(parentAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                var item = listView.itemList[position]
                DiaUtils.showTextDialog(item.name,item.name,item.value){ td0, td1 ->
                    item.value = td0
                    listView.refreshItem(position)
                    // The position picks which QmHtml field receives the edited text; any other
                    // position changes only the row.
                    when(position){
                        0 -> htmlData.head = td0
                        1 -> htmlData.body = td0
                    }
                }
            }

        })

        event.bindView(listView)

        event.setData(ListData().apply {
            title = "正文"
            desc  = "t"
            items.add(EdListItem("content","正文"))
            items.add(EdListItem("prevUrl","上页地址"))
            items.add(EdListItem("nextUrl","下页地址"))
        })

    }

    override fun onAttrChanged(attr: String) {
        // A JSON null literal makes fromJson return null, so a fresh QmHtml is used instead;
        // malformed JSON is not caught here.
        htmlData = Gson().fromJson(attr, QmHtml::class.java) ?: QmHtml()
        // A null head or body shows as an empty string in its row.
        listView.getItem(0).value = htmlData.head  ?: ""
        listView.getItem(1).value = htmlData.body  ?: ""

        listView.refreshItem(0)
        listView.refreshItem(1)
    }

    override fun getKey(): String {
        // Serializes the current htmlData, so any text already saved through the dialog is
        // included.
        return Gson().toJson(htmlData)
    }
}
