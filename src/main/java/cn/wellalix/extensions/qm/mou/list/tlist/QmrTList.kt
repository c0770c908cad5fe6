/*
 * Edit-side form for a list module: it shows one editable row, "itemtarget", and registers a
 * parameter group whose "list", "name" and "url" entries hold the parser expressions that
 * QmvTList.onLoad reads from the first ins group. Tapping the row opens a small radio dialog and
 * saves the chosen target into nAttr. getAttr serializes nAttr to JSON, and ininAttr loads that
 * JSON back and refreshes the row.
 */
package cn.wellalix.extensions.qm.mou.list.tlist

import android.content.Context
import android.view.View
import cn.wellalix.extensions.qm.edit.QmouEditDataItem as EditAttrView
import cn.wellalix.extensions.qm.edit.QmEditorMouListener as EditEvent
import cn.wellalix.extensions.qm.edit.QmouInterfacelItem as ParamGroup
import cn.wellalix.config.App
import cn.wellalix.exten.qm.item.QmLocalTarget
import cn.nr19.u.view.list.list_ed.EdListItem as QmParamItem
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson
import com.chad.library.adapter.base.BaseQuickAdapter
import cn.wellalix.exten.qm.mou.list.tlist.QmTList

class QmrTList(
    ctx: Context,
    event: EditEvent
) : EditAttrView(ctx, event) {

    /**
     * Edited state. It is replaced wholesale by ininAttr, and QmvTList.onStart parses the same
     * JSON shape from nItem.attr.
     */
    var nAttr = QmTList()

    var mAttr: EdListView = EdListView(ctx)

    init {
        mAttr.adapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(parent: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                // Only position 0 is handled, because the row added below is the list's single
                // item.
                when(position) {
                    0 -> {
                        // Choices are listed in order: the editor's module names, then each
                        // QmLocalTarget name prefixed with "#", then the R.string.置空数据 entry.
                        var mlist = ArrayList<IListItem>()
                        event.getMouList().forEach {
                            mlist.add(IListItem(it))
                        }

                        QmLocalTarget.values().forEach {
                            mlist.add(IListItem("#" + it.name))
                        }

                        mlist.add(IListItem(App.getString(R.string.置空数据)))

                        DiaUtils.redio_mini(mlist,{
                            var value = mlist[it].name
                            // The clear entry is matched by its displayed text and stored as an
                            // empty string, so the saved target is blank.
                            if(value == App.getString(R.string.置空数据)) {
                                value = ""
                            }
                            nAttr.itemtarget = value
                            // The row is updated and refreshed at the clicked index, so the
                            // display matches nAttr right away.
                            mAttr.getItem(position).value = value ?: ""
                            mAttr.refreshItem(position)
                        },120,mAttr.nDownPositionX,UView.getY(view))

                    }
                }

            }
        }
        // This must be the first item, since ininAttr writes to getItem(0).
        mAttr.addItem(
            EdListItem(
                "itemtarget",
                "项目指向"
            )
        )
        event.setAttr(mAttr)

        // The signs "list", "name" and "url" are the keys QmvTList looks up with InsUtils.getValue
        // to build its parsers.
        var t = ParamGroup()
        t.name = "列表"
        t.sign = "list"
        t.values = arrayListOf()
        t.values.add(QmParamItem(
            "list",
            "表项"
        ))
        t.values.add(QmParamItem(
            "name",
            "标题"
        ))
        t.values.add(QmParamItem(
            "url",
            "地址"
        ))
        event.setIns(t)

    }

    override fun getAttr(): String {
        return Gson().toJson(nAttr)
    }

    /**
     * If parsing throws, the exception text is shown in a dialog and the previous nAttr is kept.
     */
    override fun ininAttr(attr: String) {
        try {
            nAttr = Gson().fromJson(attr,QmTList::class.java)
            mAttr.getItem(0).value = nAttr.itemtarget ?: ""
            mAttr.refreshItem(0)
        }catch (e: Exception) {
            DiaUtils.text(e.toString())
        }
    }

}
