/*
 * Provides the editor for a QmSList attribute. It shows an EdListView with a single childmou row.
 * Tapping that row opens a picker of names from the ListEditor plus an extra last option. The
 * choice is written into attr.childmou and into the row. getKey serializes attr to JSON, and
 * onAttrChanged parses JSON back and refreshes the row.
 */
package cn.wellalix.exten.qm.mou.list.slist

import android.content.Context
import android.view.View
import app.list.ui.BaseListHelper
import app.list.ui.ListData
import app.list.ui.ListEditor
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson
import com.chad.library.adapter.base.BaseQuickAdapter

class QmrSList(ctx: Context, event: ListEditor) : BaseListHelper(ctx, event) {
    /**
     * This is the current editing state; onAttrChanged replaces it whole and getKey serializes it.
     */
    var attr: QmSList = QmSList()
    lateinit var listView: EdListView
    init {
        listView = EdListView(ctx).apply {
            nAdapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // Only row 0, the childmou row added below, opens the picker.
                    if(position != 0) return
                    val list = event.getNames(1,2)
                    // This extra option is appended last, after the editor's names.
                    list.add(App.getString(R.string.置空数据))
                    DiaUtils.redio_mini(
                        list.map { IListItem(it) },
                        { pos ->
                            var value  = list[pos]
                            // Picking the appended option stores an empty string, which clears
                            // childmou.
                            if(value ==App.getString(R.string.置空数据)){
                                value = ""
                            }
                            attr.childmou = value
                            // The row is updated together with attr so the visible value matches
                            // what getKey will serialize.
                            getItem(position).value = value
                            refreshItem(position)
                        },
                        x = listView.nDownPositionX,
                        y = UView.getY(view),
                    )
                }
            }
            addItem(
                EdListItem(
                    "childmou",
                    "子列表模块",
                )
            )
            // The view is bound after its row is added, so the editor receives a list that already
            // has row 0.
            event.bindView(this)
        }
        // The sort and s_name fields are passed to the editor as separate ListData, not as rows of
        // listView.
        event.setData((ListData().apply {
            title = "A"
            desc = "a"
            items.add(EdListItem("sort","分类"))
            items.add(EdListItem("s_name","分类标题"))
        }))
    }
    override fun getKey(): String {
        return Gson().toJson(attr)
    }

    override fun onAttrChanged(attr: String) {
        // Gson returns null for empty input, and in that case a fresh QmSList is used so attr is
        // never null.
        this.attr = Gson().fromJson(attr,QmSList::class.java) ?: QmSList()
        listView.apply {
            // Row 0 is refreshed from the parsed attr to keep the display in step.
            getItem(0).value = this@QmrSList.attr.childmou
            refreshItem(0)
        }
    }
}
