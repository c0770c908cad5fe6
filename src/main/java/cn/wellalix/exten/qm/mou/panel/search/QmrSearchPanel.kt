/*
 * Builds an editor panel with two sortable sub-lists: input views, each a name plus a variable
 * sign, and buttons, each a title plus a content module name picked from event.getNames(). The
 * constructor sets up the ListEditor, inflates two sections from the same framed layout, wires a
 * tap menu and an add button for each list, and hands both sections to event.addViews.
 * onItemsChanged loads the lists from OItems keyed "er" and "btn", each holding a JSON array of
 * OItem pairs, and getItems writes them back in the same form. Both lists are lateinit and
 * assigned in init, so onItemsChanged and getItems depend on init having run first.
 */
package cn.wellalix.exten.qm.mou.panel.search

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.list.ui.BaseListHelper
import app.list.ui.ListEditor
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson

class QmrSearchPanel(ctx: Context, event: ListEditor) : BaseListHelper(ctx, event) {

    lateinit var listEditr:ListView
    lateinit var listBtn:ListView
    lateinit var divEditer:View
    lateinit var divBtn:View

    init {

        event.setEditable(true)
        event.bindView(null)

        event.setData()

        ctx.run {
            /**
             * 输入视图
             */

            divEditer = View.inflate(ctx,R.layout.qm_r_mou_panel_orlist_frame,null)
            //标题
            val name = divEditer.findViewById<TextView>(R.id.name)
            name.text = App.getStringRes(R.string.inputView)
            //子列表
            listEditr = ListView(ctx).apply {
                initList(R.layout.item_child)
                // Tapping an input-view row opens a small menu at the row's screen position;
                // choice 0 edits the row and choice 1 deletes it.
                nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    val ux = UView.getX(view)
                    val uy = UView.getY(view)
                    val doa: (Int) -> Unit = { i: Int ->
                        when(i) {
                            0->{
                                // The dialog is prefilled with the row's current name and msg, and
                                // both fields must be non-empty; otherwise a message is shown and
                                // the row stays unchanged.
                                DiaUtils.showTextInput(App.getStringRes(R.string.edit),
                                    App.getStringRes(R.string.name),
                                    App.getStringRes(R.string.varSign),getItem(position)?.name?:"",getItem(position)?.msg?:"",
                                    App.getStringRes(R.string.edit),
                                    App.getStringRes(R.string.cancel)){ td0 , td1->
                                    if(td0.isEmpty() || td1.isEmpty()){
                                        DiaUtils.showMessage(App.getStringRes(R.string.tipsValueNotNull))
                                        return@showTextInput
                                    }
                                    getItem(position)?.name = td0
                                    getItem(position)?.msg = td1
                                    // The row's fields were changed in place above, so it has to
                                    // be redrawn explicitly.
                                    refreshItem(position)
                                }
                            }
                            1->{
                                // Only confirmation choice 0 removes the row; any other choice
                                // leaves it.
                                DiaUtils.text(App.getStringRes(R.string.tipsDelete)) { i2 ->
                                    if(i2 == 0){
                                        removeItem(position)
                                    }
                                }
                            }
                        }
                    }
                    DiaUtils.redio_mini(ux,uy,doa,App.getStringRes(R.string.edit),App.getStringRes(R.string.delete))
                }
                // getItems saves rows in list order, so the order set by dragging here is the
                // order that gets saved.
                enableTouchButtonSort {}
            }
            divEditer.findViewById<View>(R.id.btnAdd).setOnClickListener {
                DiaUtils.showTextInput(App.getStringRes(R.string.addInputView),
                App.getStringRes(R.string.name),
                App.getStringRes(R.string.varSign),"","",
                    App.getStringRes(R.string.add),
                    App.getStringRes(R.string.cancel)){ td0 , td1->
                        if(td0.isEmpty() || td1.isEmpty()){
                            DiaUtils.showMessage(App.getStringRes(R.string.tipsValueNotNull))
                            return@showTextInput
                        }
                        // The name goes into the row's name and the variable sign into its msg,
                        // which getItems later maps to OItem a and v.
                        listEditr.addItem(ListItem(td0,td1))
                }
            }
            divEditer.findViewById<FrameLayout>(R.id.frameContent).addView(listEditr)
        }

        ctx.run {
            divBtn = View.inflate(ctx,R.layout.qm_r_mou_panel_orlist_frame,null)
            //标题
            val name = divBtn.findViewById<TextView>(R.id.name)
            name.text = App.getStringRes(R.string.btnList)
            //子列表
            listBtn = ListView(ctx).apply {
                initList(R.layout.item_child)
                nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    val ux = nDownX
                    val uy = UView.getY(view)
                    val doa: (Int) -> Unit = { i: Int ->
                        when(i) {
                            0->{
                                // Renaming changes only the title, so a module already chosen
                                // through menu entry 1 is kept.
                                DiaUtils.showSimpleInput(App.getStringRes(R.string.btnTitle),App.getStringRes(R.string.title)) { td0 , _->
                                   if(td0.isEmpty()) {
                                       DiaUtils.showMessage(App.getStringRes(R.string.tipsNotNullTilte))
                                       return@showSimpleInput
                                   }
                                    getItem(position)?.name = td0
                                    refreshItem(position)
                                }
                            }
                            1->{
                                val ls = event.getNames()
                                // With no module names available, only a message is shown and no
                                // picker opens.
                                if(ls.size == 0) {
                                    DiaUtils.showMessage(App.getStringRes(R.string.tipsNotUsableMou))
                                }else{
                                    DiaUtils.redio_mini(nDownX, UView.getY(view), ls) { pos ->
                                        getItem(position)?.msg = ls[pos]
                                        refreshItem(position)
                                    }
                                }
                            }
                            2->{
                                DiaUtils.text(App.getStringRes(R.string.tipsDelete)) { i2 ->
                                    if(i2 == 0){
                                        removeItem(position)
                                    }
                                }
                            }
                        }
                    }
                    DiaUtils.redio_mini(ux,uy,doa,App.getStringRes(R.string.rename),App.getStringRes(R.string.contentMou),App.getStringRes(R.string.delete))
                }
                enableTouchButtonSort {}
            }


            divBtn.findViewById<View>(R.id.btnAdd).setOnClickListener {
                DiaUtils.showSimpleInput(App.getStringRes(R.string.btnTitle),App.getStringRes(R.string.title)) { td0 , _->
                    if(td0.isEmpty()) {
                        DiaUtils.showMessage(App.getStringRes(R.string.tipsNotNullTilte))
                        return@showSimpleInput
                    }
                    // A new button is created from its title alone; its module is set afterwards
                    // through the second menu entry.
                    listBtn.addItem(ListItem(td0))
                }
            }
            divBtn.findViewById<FrameLayout>(R.id.frameContent).addView(listBtn)
        }


        // The input section is added before the button section, and that is the order in which
        // they appear.
        event.addViews(divEditer , divBtn)
    }

    override fun onItemsChanged(ls: List<OItem>) {
        // Both lists are cleared first so that a repeated load replaces rows instead of adding to
        // them.
        listEditr.clearList()
        listBtn.clearList()
        // With no "er" entry a blank OItem is parsed instead, and a null parse result becomes an
        // empty list. For example, v = [{"a":"Keyword","v":"kw"}] gives one row named Keyword with
        // msg kw.
        val ot = ls.firstOrNull {
          it.a == "er"
        } ?: OItem()
        val o = GsonUtils.fromJson(ot.v,GsonUtils.getListType(OItem::class.java)) as List<OItem>? ?: listOf()
        o.forEach {
            listEditr.addItem(ListItem(it.a,it.v))
        }
        // Same lookup and parse as for "er", here feeding the button list.
        val btn = ls.firstOrNull {
            it.a == "btn"
        } ?: OItem()
        val btns = GsonUtils.fromJson(btn.v,GsonUtils.getListType(OItem::class.java)) as List<OItem>? ?: listOf()
        btns.forEach {
            listBtn.addItem(ListItem(it.a,it.v))
        }
    }

    /**
     * For one input row (Keyword, kw) and no buttons, the result is two OItems: ("er",
     * [{"a":"Keyword","v":"kw"}]) and ("btn", []).
     */
    override fun getItems(): List<OItem>? {
        val its1 = arrayListOf<OItem>()
        listEditr.list.forEach {
            its1.add(OItem(it.name,it.msg))
        }
        val its2 = arrayListOf<OItem>()
        listBtn.list.forEach {
            its2.add(OItem(it.name,it.msg))
        }
        val ls = arrayListOf<OItem>().apply {
            // These keys must match the "er" and "btn" lookups in onItemsChanged, or the saved
            // rows will not load back.
            add(OItem("er", Gson().toJson(its1)))
            add(OItem("btn", Gson().toJson(its2)))
        }
        return ls
    }
}
