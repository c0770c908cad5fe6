/*
 * Editor helper for one sort list's settings, held as a QmSList2 and edited through a single row
 * for the item target. getKey writes the settings as JSON, and onAttrChanged parses JSON back and
 * refreshes row 0, so the target row must stay at index 0. init binds the list view and gives the
 * editor five key/label fields.
 */
package cn.wellalix.exten.qm.mou.list.slist2

import android.content.Context
import android.view.View
import app.list.ui.BaseListHelper
import app.list.ui.ListData
import app.list.ui.ListEditor
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson
import com.chad.library.adapter.base.BaseQuickAdapter

class QmrSList2(
    ctx: Context,
    event: ListEditor
) : BaseListHelper(ctx,event) {

    /**
     * The whole object is replaced on each onAttrChanged and read by getKey.
     */
    private var attr: QmSList2 = QmSList2()

    private var listView: EdListView

    init {

        listView = EdListView(ctx)

        // A tap opens a small picker at the touch x and the row's y. The chosen name is written to
        // both attr and the row.
        listView.nAdapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val list = event.getNames(1,2,22,25,13,32)
                list.add(App.getString(R.string.置空数据))
                DiaUtils.redio_mini(list, listView.nDownPositionX, UView.getY(view)) {
                    // The "empty data" entry clears the target
                    val text = if(list[it] == App.getString(R.string.置空数据)) "" else list[it]
                    attr.itemtarget = text
                    listView.getItem(position).value = text
                    listView.refreshItem(position)
                }
            }
        }
        // This is the only row, at index 0, which onAttrChanged updates.
        listView.addItem(EdListItem("项目指向"))


        event.bindView(listView)
        val data = ListData()
        data.title = "A"
        data.desc = "a"
        // Each item pairs a field key, such as "url", with its label.
        data.items.add(EdListItem("sort","分类"))
        data.items.add(EdListItem("s_name","分类标题"))
        data.items.add(EdListItem("list","项目表项"))
        data.items.add(EdListItem("name","项目标题"))
        data.items.add(EdListItem("url","项目地址"))
        event.setData(data)
    }

    override fun getKey(): String {
        val gson = Gson()
        return gson.toJson(attr)
    }

    /**
     * On malformed JSON the exception is swallowed, so the previous attr is kept and the row is
     * not refreshed.
     */
    override fun onAttrChanged(code: String) {
        try {
            attr = Gson().fromJson(
                code, QmSList2::class.java
            )
            val item = listView.getItem(0)
            item.value = attr.itemtarget
            listView.refreshItem(0)
        }catch (e: Exception){}
        // Gson returns null for empty input, so this restores default settings.
        if (attr == null) attr = QmSList2()
    }

}
