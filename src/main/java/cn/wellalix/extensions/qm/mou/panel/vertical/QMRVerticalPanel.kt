/*
 * Provides an editor for an ordered list of names, which it keeps as a JSON array under the key
 * "m". During construction it configures the event, inflates the panel layout and hosts an
 * IListView inside frameContent. Tapping a row offers delete or clear-all, and the add button
 * offers candidate names that are not yet in the list. onItemsChanged loads rows from the stored
 * items, and getItems writes the current rows back in the same form.
 */
package cn.wellalix.extensions.qm.mou.panel.vertical

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.wellalix.config.item.OItem
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.list.ui.BaseListHelper as BasePanel
import app.list.ui.ListEditor as PanelEvent

class QMRVerticalPanel(ctx: Context, event: PanelEvent) : BasePanel(ctx, event) {

    /**
     * Lateinit list created in init and then used by the tap menu, the add button, onItemsChanged
     * and getItems.
     */
    private lateinit var mOrList: IListView

    init {
        this.event.setEditable(true)
        this.event.bindView(null)
        this.event.setData()
        val mView = View.inflate(ctx, R.layout.qm_vue_mou_r_panel_or, null)
        (mView.findViewById<View>(R.id.name) as TextView).text = "子模块"
        mOrList = IListView(ctx)
        mOrList.initDragHelper()
        mOrList.inin(R.layout.item_t_sort)
        // A tap shows a two-entry menu positioned at the tapped row.
        mOrList.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val x = UView.getX(view)
                val y = UView.getY(view)
                // Index 0 deletes the row at position and index 1 empties the list, matching the
                // order of the two labels passed to the menu.
                val listener: (Int) -> Unit = { which: Int ->
                    when (which) {
                        0->{
                            mOrList.removeItem(position)
                        }
                        1->{
                            mOrList.clearItems()
                        }
                    }
                }
                val name = mutableListOf<String>()
                arrayOf("删除项目","清空全部").forEach { name.add(it) }
                DiaUtils.redio_mini(name,listener,x = x, y = y)
            }
        }

        val frameContent = mView.findViewById<View>(R.id.frameContent) as FrameLayout
        frameContent.addView(mOrList)
        mView.findViewById<View>(R.id.btnAdd).setOnClickListener {
            // This panel requests its own set of candidate names from the event; if there are
            // none, a message is shown and nothing else happens.
            val qk_sys_ui_l_tab_menu = this.event.getNames(1,5,2,24,33)
            if (qk_sys_ui_l_tab_menu.isEmpty()) {
                DiaUtils.showMessage("没有发现适用的子模块！")
                return@setOnClickListener
            }
            val list = mutableListOf<String>()
            // Names already used by a row are skipped, so candidates P, Q with row Q present leave
            // only P to offer.
            for (pc in qk_sys_ui_l_tab_menu) {
                var has = false
                for (mc in mOrList.list) {
                    if (pc == mc.name) {
                        has = true
                        break
                    }
                }
                if (!has) {
                    list.add(pc)
                }
            }
            // A separate message covers the case where every candidate is already in the list.
            if (list.isEmpty()) {
                DiaUtils.showMessage("都被抽空了！")
                return@setOnClickListener
            }
            val x = UView.getX(it)
            val y = UView.getY(it)
            // The chosen index refers to list, which has the same order as the menu entries built
            // just below.
            val listener: (Int) -> Unit = { which: Int ->
                mOrList.addItem(IListItem(list[which]))
            }
            val name = mutableListOf<IListItem>()
            list.forEach { item ->
                name.add(IListItem(item))
            }
            DiaUtils.redio_mini(name,listener, x = x, y = y)
        }

        this.event.addViews(mView)
    }

    override fun onItemsChanged(ls: List<OItem>) {
        // Reads only the "m" item and falls back to a new OItem when it is absent.
        val item = ls.find { it.a == "m" } ?: OItem()

        val list = Gson().fromJson<List<String>>(item.v,object : TypeToken<List<String>>() {}.type)
        // Nothing is added when parsing gives null; otherwise each name is added as a new row
        // after the existing ones.
        list?.forEach {
            mOrList.addItem(IListItem(it))
        }
    }

    override fun getItems(): List<OItem> {
        val list = mutableListOf<String>()
        // Null names are left out; the others are written in row order as a JSON array that
        // onItemsChanged reads back.
        mOrList.list.forEach {
            val name = it.name
            if (name != null) {
                list.add(name)
            }
        }

        // A single OItem keyed "m" carries the whole list, which is what onItemsChanged expects to
        // find.
        val item = OItem("m",Gson().toJson(list))

        return arrayListOf(item)
    }


}
