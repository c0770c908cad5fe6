/*
 * Edits the Web tool's settings as six list rows and keeps them in a QmWeb cache that Gson
 * serializes. Row 0 is the pull-to-refresh switch and is written straight into webConfig.drefresh.
 * Rows 1 to 5 (URL, UA, POST, Head, injected JS) are edited through an input dialog and copied
 * into the cache only when getKey runs. The row positions tie together the add order, getKey and
 * onAttrChanged, so reordering rows shifts every field.
 */
package cn.wellalix.exten.qm.mou.funs.web

import android.content.Context
import android.view.View
import app.fileselect.InputDialog
import app.list.ui.BaseListHelper
import app.list.ui.ListEditor
import cn.wellalix.config.App
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson

/**
 * 工具
 * Web
 */
class QmrWeb(ctx: Context, event: ListEditor): BaseListHelper(ctx,event) {

    var listView = EdListView(ctx)
    var webConfig = QmWeb() //当前缓存

    init {
        listView.adapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(listAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Row 0 is a switch, so it gets no text dialog.
                if(position < 1) {
                    return
                }
                App.runOnCurrentActivity {
                    InputDialog.show(it,1,listView.getItem(position).name,listView.getItem(position).value){ str ->
                        listView.getItem(position).value = str
                        // The row is refreshed so the new value shows at once.
                        listView.refreshItem(position)
                    }
                }
            }
        }
        listView.adapter!!.onSwitchChanged = { isChecked,position->
            when(position){
                0 -> webConfig.drefresh = isChecked
            }
        }
        listView.add(EdListItem(2,"下拉刷新"))
        listView.add(EdListItem(3,"URL","#URL#"))
        listView.add(EdListItem(3,"UA"))
        listView.add(EdListItem(3,"POST"))
        listView.add(EdListItem(3,"Head"))
        listView.add(EdListItem(3,"注入JS"))
        event.bindView(listView)
        event.setEditable(true)
    }

    override fun getKey(): String {
        webConfig.url = listView.getItem(1).value
        webConfig.ua = listView.getItem(2).value
        webConfig.post = listView.getItem(3).value
        webConfig.head = listView.getItem(4).value
        webConfig.js = listView.getItem(5).value
        // drefresh is not copied from row 0 here because the switch listener already keeps it
        // current.
        return Gson().toJson(webConfig)
    }

    override fun onAttrChanged(attr: String) {
        // Gson returns null for empty input, which falls back to default settings.
        webConfig = Gson().fromJson(attr,QmWeb::class.java) ?: QmWeb()
        listView.getItem(0).value = webConfig.drefresh.toString()
        listView.getItem(1).value = webConfig.url ?: ""
        listView.getItem(2).value = webConfig.ua ?: ""
        listView.getItem(3).value = webConfig.post ?: ""
        listView.getItem(4).value = webConfig.head ?: ""
        listView.getItem(5).value = webConfig.js ?: ""
        listView.refreshAll()
    }

}
