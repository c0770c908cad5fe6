/*
 * Edits a list of names picked from the surrounding ListEditor and saves the whole list as one
 * JSON string array. Rows can also carry a dynamic configuration text. The list lives only in
 * mOrList, which is read and written in both directions. onItemsChanged parses the stored strings
 * into rows. getItems turns the rows back into strings, using a row's t if set, otherwise its
 * name.
 */
package cn.wellalix.exten.qm.mou.panel.vertivaltab

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.config.source.SourceConfig
import app.list.ui.BaseListHelper
import app.list.ui.ListEditor
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.ArrayList

class QmrVertivalTabPanel(ctx: Context, event: ListEditor) : BaseListHelper(ctx, event) {

    lateinit var mOrList: ListView
    /**
     * The value of field a for the single OItem this panel reads, and the only key getItems
     * writes.
     */
    val itemKey = "m"//用于获取和保存值的key

    init {
        event.setEditable(true)
        event.bindView(null)
        event.setData()

        val mOrM = View.inflate(ctx, R.layout.qm_r_mou_panel_orlist_frame, null)
        mOrM.findViewById<TextView>(R.id.name).text= App.getStringRes(R.string.childMou)
        mOrList = ListView(ctx)
        mOrList.setItemLayout(R.layout.item_engine_child)
        mOrList.refreshAdapter()
        // Tapping a row opens a two-option menu at the tap point. Option 0 deletes the row after
        // confirmation; option 1 edits the row's dynamic configuration.
        mOrList.nAdapter?.onItemClickListener = object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val x = mOrList.nDownX
                val y = UView.getY(view)
                DiaUtils.redio_mini(arrayOf("删除项目","动态配置"),x,y){option->
                    val item = mOrList.getItem(position) ?:return@redio_mini
                    if(option == 0){
                        DiaUtils.text(App.getStringRes(R.string.tipsDelete)){
                            if(it == 0){
                                mOrList.removeItem(position)
                            }
                        }
                    }else if(option == 1){
                        // The row's current t fills in the dialog's variable and body; a row
                        // without t is parsed from an empty string.
                        val p = SourceConfig.parse(item.t ?: "")
                        DiaUtils.input("多标签","欲转换变量名",p.variable,
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                            "标题=变量值一行一条",
                            p.body){td0,td1->
                                if(td0.isEmpty() || td1.isEmpty()){
                                    DiaUtils.showMessage(App.getStringRes(R.string.tipsValueNotNull))
                                    return@input
                                }
                                // For example, row name A, variable k and body x=1 give
                                // "mou=A\nvar=k\nx=1". On load, the parsed mou becomes the row
                                // name again.
                                item.t = "mou=${item.name}\nvar=${td0}\n${td1}"
                                // The same marker onItemsChanged sets on rows that carry a dynamic
                                // configuration.
                                item.msg = "动"
                                mOrList.refreshItem(position)
                            }
                    }
                }
            }
        }
        mOrM.findViewById<FrameLayout>(R.id.frameContent).addView(mOrList)
        mOrM.findViewById<View>(R.id.btnAdd).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                val list = event.getNames(1, 2, 5, 24, 23, 8, 35)
                if(list.size == 0){
                    DiaUtils.showMessage("没有发现适用的子模块！")
                    return
                }
                val lst = ArrayList<String>()

                // Names already present as a row name are skipped, so each name is added once;
                // candidates [A, B] with row A leave only B.
                list.forEach { key->
                    if(mOrList.getList().firstOrNull {
                            key == it.name
                        } == null)
                        lst.add(key)
                }
                if(lst.size == 0){
                    DiaUtils.showMessage("现有子模块已经全部调用啦！")
                    return
                }
                val x = UView.getX(view)
                val y = UView.getY(view)
                DiaUtils.redio_mini(lst,x,y){
                    // The new row has a name only and no t, so it is saved as its plain name.
                    mOrList.addItem(ListItem(lst[it]))
                }
            }
        })
        event.addViews(mOrM)
    }

    override fun onItemsChanged(ls: List<OItem>) {
        val or_m = ls.find {
            it.a == itemKey
        } ?: OItem()
        // If Gson returns null, no rows are added.
        val p: List<String> = Gson()
            .fromJson(or_m.v,StringListToken().type) ?: emptyList()
        // Rows are appended, so any rows already in mOrList stay.
        p.forEach {key->
            val li = ListItem()
            val so = SourceConfig.parse(key)
            // A string with no mou is a plain name. Otherwise the full string goes into t so it is
            // saved back unchanged.
            if(so.mou.isEmpty()){
                li.name = key
            }else{
                li.name = so.mou
                li.t = key
                li.msg = "动"
            }
            mOrList.addItem(li)
        }
    }

    override fun getItems(): MutableList<OItem>? {
        val ls = ArrayList<String>()
        mOrList.getList().forEach {
            ls.add(if(!it.t.isNullOrEmpty()) it.t!! else it.name)
        }
        val item = OItem(itemKey,Gson().toJson(ls))
        return mutableListOf(item)
    }

    /**
     * This subclass keeps the List<String> type for Gson to use at runtime.
     */
    class StringListToken : TypeToken<List<String>>()
}
