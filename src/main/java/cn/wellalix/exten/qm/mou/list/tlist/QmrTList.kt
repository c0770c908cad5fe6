/*
 * Edits the target setting of a list module and describes the fields that module reads. The
 * constructor builds a one-row editor and binds it. It also declares the list, name and url
 * fields, which are the keys QmvTList looks up. Picking a target on that row writes
 * nAttr.itemtarget. onAttrChanged loads nAttr from JSON and getKey writes it back, so the two
 * round-trip the same object.
 */
package cn.wellalix.exten.qm.mou.list.tlist

import android.content.Context
import app.list.ui.BaseListHelper
import app.list.ui.ListData
import app.list.ui.ListEditor
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.exten.qm.item.QmLocalTarget
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson

class QmrTList : BaseListHelper {

    lateinit var mAttr:EdListView

    var nAttr = QmTList()

    constructor(ctx: Context, event: ListEditor):super(ctx,event){

        mAttr = EdListView(ctx).apply {
            // Only position 0 reacts, which is the single itemtarget row added below.
            adapter!!.setOnItemClickListener { _, view, position ->
                if(position == 0){

                    //选择项目目标
                    val list = event.getNames().map {
                        IListItem(it)
                    }.toMutableList().apply {
                        QmLocalTarget.values().forEach {
                            add(IListItem("#${it.name}"))
                        }
                        add(IListItem(App.getStringRes(R.string.置空数据)))
                    }
                    // Choices come in order: event names first, then each QmLocalTarget as
                    // "#NAME", with the clear entry last. Choosing the clear entry stores ""
                    // instead of its label.
                    DiaUtils.redio_mini(list, mAttr.nDownPositionX, UView.getY(view)) { pos ->
                        var name = list[pos].name
                        if(name == App.getStringRes(R.string.置空数据)){
                            name = ""
                        }
                        nAttr.itemtarget = name
                        mAttr.getItem(position).value = name?:""
                        mAttr.refreshItem(position)
                    }
                }
            }
        }
        mAttr.addItem(EdListItem("itemtarget","项目指向"))

        event.bindView(mAttr)

        event.setData(
            ListData().apply {
            title = "列表"
            desc = "list"
            items = ArrayList()
            items.add(EdListItem("list","表项"))
            items.add(EdListItem("name","标题"))
            items.add(EdListItem("url","地址"))
        })
    }

    override fun onAttrChanged(attr: String) {
        try {
            // A null parse result (for example input "null") falls back to an empty QmTList. An
            // exception only shows a message and keeps the previous nAttr.
            nAttr = Gson().fromJson(attr,QmTList::class.java) ?: QmTList()
            mAttr.getItem(0).value = nAttr.itemtarget?:""
            mAttr.refreshItem(0)
        }catch (e:Exception){ DiaUtils.showMessage("$e") }
    }

    override fun getKey(): String {
        // Produces the same JSON form that onAttrChanged parses.
        return Gson().toJson(nAttr)
    }


}
