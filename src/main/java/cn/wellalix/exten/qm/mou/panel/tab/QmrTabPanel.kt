/*
 * Edits this tab's list of child modules and stores it as one OItem keyed by tabKey, whose value
 * is a JSON array of strings. onItemsChanged fills the ListView from that array and getItems
 * writes it back. Both sides use the same entry format: either a bare module name or a multi-line
 * config string that starts with mou=. The init block builds the view, gives each item a
 * delete-or-configure menu, gives the add button a picker of unused names, and then hands the view
 * to the ListEditor.
 */
package cn.wellalix.exten.qm.mou.panel.tab

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.config.source.SourceConfig
import app.list.ui.BaseListHelper
import app.list.ui.ListEditor
import app.util.text.StringHelper
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class QmrTabPanel(ctx: Context, event: ListEditor): BaseListHelper(ctx,event) {
    lateinit var mOrList: ListView
    /**
     * Key of the single OItem that this panel reads in onItemsChanged and writes in getItems.
     */
    val tabKey = "m"

    init {

        event.setEditable(true)
        event.bindView(null)
        event.setData()

        val mOrM = View.inflate(ctx, R.layout.qm_r_mou_panel_orlist_frame,null)

        mOrM.findViewById<TextView>(R.id.name).let {
            it.text = App.getStringRes(R.string.childMou)
        }

        mOrList = ListView(ctx).apply {
            setItemLayout(R.layout.item_engine_child)
        }
        mOrList.refreshAdapter()
        mOrList.nAdapter?.setOnItemClickListener { adapter, view, position ->
            DiaUtils.redio_mini(
                mOrList.nDownX,
                StringHelper.readViewFloatChecked(view,"UView.getY(view)"),
                {
                    // The item is looked up only after a menu choice is made; if the position no
                    // longer resolves, the choice is dropped.
                    val item = mOrList.getItem(position)?:return@redio_mini
                    when(it){
                        0->{
                            DiaUtils.text(App.getStringRes(R.string.tipsDelete))
                            {
                                // Only confirmation index 0 deletes; any other answer leaves the
                                // list unchanged.
                                if(it == 0){
                                    mOrList.removeItem(position)
                                }
                            }
                        }
                        1->{
                            // A plain-name entry has a null t, which is parsed here as an empty
                            // string to prefill the dialog.
                            val orm = SourceConfig.parse(item.t ?: "")
                            DiaUtils.input("多标签","欲转换变量名",orm.variable,
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                                "标题=变量值一行一条",orm.body)
                            { td0, td1 ->
                                if(td0.length == 0 || td1.length == 0){
                                    DiaUtils.showMessage(App.getStringRes(R.string.tipsValueNotNull))
                                    return@input
                                }else{

                                    // The mou= line comes first because onItemsChanged uses a
                                    // non-empty mou to tell a config entry from a plain name. For
                                    // example, name A, variable x and body T=1 give
                                    // "mou=A\nvar=x\nT=1".
                                    val s = "mou=${item.name}\nvar=${td0}\n${td1}"
                                    item.t = s
                                    item.msg = "动"
                                    mOrList.refreshItem(position)
                                }
                            }
                        }
                    }
                },
                "删除项目","动态配置"
            )
        }
        mOrM.findViewById<FrameLayout>(R.id.frameContent).addView(mOrList)

        mOrM.findViewById<View>(R.id.btnAdd).setOnClickListener(object :  View.OnClickListener{

            override fun onClick(view: View) {
                val list = event.getNames(1,5,2,23,35,24,19,4,8,34)
                if(list.size == 0){
                    DiaUtils.showMessage("没有发现适用的子模块！")
                    return
                }
                // Keeps only the names not already listed, compared by exact string match, so each
                // module is added at most once. For example, available [A, B] with A already
                // listed leaves [B].
                val list2 = ArrayList<String>()
                for (s in list) {
                    //判断是否同名
                    var has = false

                    for (bean in mOrList.list) {
                        if(s == bean.name){
                            has = true
                            break
                        }
                    }

                    if(has == false){
                        list2.add(s)
                    }
                }
                if(list2.size == 0){
                    DiaUtils.showMessage("现有子模块已经全部调用啦！")
                    return
                }
                DiaUtils.redio_mini(
                    StringHelper.readViewFloat(view,"UView.getX(view)"),
                    StringHelper.readViewFloatChecked(view,"UView.getY(view)"),
                    list2
                ) {
                    // The picker index refers to list2, not to the full list of names.
                    mOrList.addItem(ListItem(list2[it]))
                }
            }

        })

        event.addViews(mOrM)

    }

    override fun onItemsChanged(ls: List<OItem>) {
        // A missing entry falls back to a default OItem, and a null parse result becomes an empty
        // list.
        val or_m: OItem = ls.find { it.a == tabKey}?: OItem()

        val orStringList: List<String> = Gson().fromJson<List<String>>(or_m.v, object : TypeToken<List<String>>() {}.type) ?: emptyList()

        for (s in orStringList) {
            val listItem = ListItem()
            val orm = SourceConfig.parse(s)

            //传统写法
            if(orm.mou.length == 0){
                // An empty mou means the stored string is just a module name, so the item gets no
                // t.
                listItem.name = s
            }else{
                //动态配置法
                listItem.name = orm.mou
                // The whole config string is kept in t so that getItems can write it back
                // unchanged.
                listItem.t = s
                listItem.msg = "动"
            }

            mOrList.addItem(listItem)
        }
    }

    override fun getItems(): List<OItem>? {
        val list = ArrayList<String>()
        for (bean in mOrList.list) {
            // An item with a non-empty t is saved as its config string and otherwise as its bare
            // name, mirroring the split in onItemsChanged.
            list.add(if((bean.t?.length ?: 0)>0) bean.t!! else bean.name)
        }
        val item: OItem = OItem(tabKey, Gson().toJson(list))
        val ls = ArrayList<OItem>()
        ls.add(item)
        return ls
    }
}
