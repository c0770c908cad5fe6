/*
 * Edits the settings of a list module through a fixed ten-row editable list plus a collapsible
 * extra panel. The init block builds the rows and their click handlers, binds the list to the
 * ListEditor, applies the first layout type and adds the extra panel. Edits to the target, head
 * module and image header rows go straight into listConfig, while rows 2 to 7 stay as text until
 * getKey copies them in and serializes the config with Gson. onAttrChanged runs the reverse path,
 * parsing a stored key and refilling every row, and setType sends a per-style field list to the
 * editor whenever the style changes.
 */
package cn.wellalix.exten.qm.mou.list.list

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.fileselect.InputDialog
import app.list.ui.BaseListHelper
import app.list.ui.ListData
import app.list.ui.ListEditor
import app.render.layout.HideButtonClickListener
import app.render.layout.LayoutTypes
import app.ui.toInt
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
import app.ui.AppUtils2
import com.chad.library.adapter.base.BaseQuickAdapter

class QmrList(ctx: Context, event: ListEditor) : BaseListHelper(ctx,event) {

    /**
     * The config being edited. onAttrChanged replaces it as a whole, and the click handlers reach
     * it through this property, so they always write to the current instance.
     */
    private var listConfig = QmList()
    private val listView = EdListView(ctx)
    /**
     * Assigned at the end of init, after setType, so getItems and onItemsChanged rely on init
     * having finished.
     */
    private lateinit var extendView: ExtendView

    init {
        val list: MutableList<EdListItem> = mutableListOf()
        listView.apply {
            nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    // Positions follow the order in which rows are added below: 0 target, 1 style,
                    // 2 columns, 3 and 4 image size, 8 head module, 9 image header. Switch rows 5
                    // to 7 are handled by onSwitchChanged instead.
                    when(position){
                        0->{
                            // The options are the editor's names, then each QmLocalTarget prefixed
                            // with #, then a clear entry last. The callback index points back into
                            // this same list.
                            val mupLlist = mutableListOf<IListItem>()
                            for (pName in event.getNames()){
                                mupLlist.add(
                                    IListItem(pName)
                                )
                            }
                            for (t in QmLocalTarget.values()){
                                mupLlist.add(
                                    IListItem("#"+t.name)
                                )
                            }
                            mupLlist.add(IListItem(App.getStringRes(R.string.置空数据)))
                            DiaUtils.redio_mini(mupLlist,{
                                var mu = mupLlist[it].name
                                // Picking the clear entry stores an empty target instead of the
                                // label text.
                                if (mu == App.getStringRes(R.string.置空数据)) mu = ""
                                listConfig.target = mu?:""
                                listView.item(position).value = mu?:""
                                listView.notifyItemChanged(position)
                            }
                                ,x = listView.nDownPositionX
                                ,y = UView.getY(view)
                            )
                        }
                        1->{
                            // buildMouList is called again inside the callback. Both calls yield
                            // the same order from LayoutTypes, so index it maps to the picked
                            // style's id.
                            DiaUtils.redio_mini(buildMouList(),{
                                setType(buildMouList()[it].id)
                            }
                                ,x = listView.nDownPositionX
                                ,y = UView.getY(view)
                            )
                        }
                        2->{
                            // Only the row text changes here. The number reaches listConfig.row
                            // when getKey parses it.
                            DiaUtils.showInputOption("列数",listView.items[position].value){
                                td0, td1 ->
                                listView.item(position).value = td0
                                listView.notifyItemChanged(position)
                            }
                        }
                        3,4->{
                            DiaUtils.showInputOption(
                                "图片${if (position == 3) "宽" else "高"}度(为0则默认)",
                                listView.items[position].value){
                                td0,td1->
                                    listView.item(position).value = td0
                                    listView.notifyItemChanged(position)
                            }
                        }
                        9->{
                            //设置图片头
                            App.runOnCurrentActivity {
                                InputDialog.showNamed(it,"图片协议头"
                                        ,listConfig.imgHeader
                                ){v->
                                    listConfig.imgHeader = v
                                    listView.item(position).value = v
                                    listView.notifyItemChanged(position)
                                }
                            }
                        }
                        8->{
                            val mupLlist = event.getNames(1,2,22,25,13,32)
                            // The clear entry is appended after the names returned by the editor,
                            // so it is always the last option, and choosing it stores an empty
                            // head module.
                            mupLlist.add(App.getStringRes(R.string.置空数据)
                            )
                            DiaUtils.redio_mini(mupLlist
                                , {
                                    var mu = mupLlist[it]
                                    if (mu == App.getStringRes(R.string.置空数据)) mu = ""
                                    listConfig.headMou = mu
                                    listView.item(position).value = mu
                                    listView.notifyItemChanged(position)
                                }
                                ,x = listView.nDownPositionX
                                ,y = UView.getY(view)
                            )
                        }
                    }
                }
            }
            // Switches store "true" or "false" as text, which getKey later turns back into
            // booleans.
            nAdapter?.onSwitchChanged = {
                    b, i -> listView.items[i].value = b.toString()
            }
        }
        with(list){
            add(EdListItem(App.getStringRes(R.string.clickFun)
            ))
            add(EdListItem("style","样式","左图右文"))
            add(EdListItem("row","列数","0",0))
            add(EdListItem("imgWidth","图片宽度","0",0))
            add(EdListItem("imgHeight","图片高度","0",0))
            add(EdListItem("flow","瀑布流",false,2))
            add(EdListItem("desc","数据倒序",false,2))
            add(EdListItem("btNext","分页按钮模式",false,2))
            add(EdListItem("headMou","头部嵌套模块","","不嵌套就留空"))
            add(EdListItem("imgHeader","图片协议头","","不出图时再尝试定义"))
        }
        // The rows must be in place before setType runs, since it writes to row 1.
        listView.setList(list)
        event.bindView(listView)
        //列表方式
        setType(LayoutTypes.ids[0])
        // The extra panel is built last and then handed to the editor as an additional view.
        extendView = ExtendView(ctx)
        event.addViews(extendView)
    }

    // 样式选项，名称前加 #
    private fun buildMouList(): List<IListItem> {
        val names = LayoutTypes.names
        val mouList = ArrayList<IListItem>()
        for (i in names.indices){
            mouList.add(IListItem(LayoutTypes.ids[i], "#" + names[i]))
        }
        return mouList
    }

    override fun getKey(): String {
        // Rows 0, 1, 8 and 9 were already written into listConfig by their handlers or by setType.
        // Only the typed rows and switch rows are copied here, before the whole config is
        // serialized.
        listConfig.apply {
            row = listView.item(2).value.toInt()
            imgWidth = listView.item(3).value.toInt()
            imgHeight = listView.item(4).value.toInt()
            flow = listView.item(5).value.toBoolean()
            desc = listView.item(6).value.toBoolean()
            btNext = listView.item(7).value.toBoolean()
        }
        return Gson().toJson(listConfig)
    }

    override fun getItems(): MutableList<OItem>? {
        // Collects the extra panel's non-empty values as sign and value pairs. When nothing is
        // filled in, for example a blank screen row, it returns null rather than an empty list.
        val items = mutableListOf<OItem>()
        for (i in extendView.listView.list){
            if (AppUtils2.isEmpty(i.value)) continue
            items.add(
                OItem(i.sign,i.value)
            )
        }
        return if (items.size > 0)items
        else null
    }

    override fun onAttrChanged(code: String) {
        // Replaces the config object entirely. Null numeric or boolean fields become empty rows
        // instead of zero or false.
        listConfig = QmList.parse(code)
        listView.item(0).value = listConfig.target
        // setType also rebuilds the field list sent to the editor, so loading a key resets the
        // fields to that style.
        setType(listConfig.type)
        listView.item(2).value = listConfig.row?.toString()?:""
        listView.item(3).value = listConfig.imgWidth?.toString()?:""
        listView.item(4).value = listConfig.imgHeight?.toString()?:""
        listView.item(5).value = listConfig.flow?.toString()?:""
        listView.item(6).value = listConfig.desc?.toString()?:""
        listView.item(7).value = listConfig.btNext?.toString()?:""
        listView.item(8).value = listConfig.headMou?:""
        listView.item(9).value = listConfig.imgHeader?:""

        // A full refresh, because all ten rows may have changed.
        listView.notifyDataSetChanged()
    }

    override fun onItemsChanged(items: MutableList<OItem>) {
        // Every slot whose sign matches an incoming item takes that item's value. If two items
        // share a sign, the later one wins, and items with no matching slot are ignored.
        for (rend in items){
            for (slot in extendView.listView.list){
                if (AppUtils2.eq(slot.sign,rend.a)){
                    slot.value = rend.v
                }
            }
        }
        extendView.listView.notifyDataSetChanged()
        // The panel is added to the editor again after the refresh.
        event.addViews(extendView)
    }

    fun setType(type: Int){
        // Records the style id, shows its name in row 1 and sends the editor the field list for
        // that style.
        listConfig.type = type
        // 按类型 id 查找样式名称
        var typeName: String? = ""
        // Linear lookup of the name at the same index as the id. An unknown id leaves row 1 blank.
        for (i in LayoutTypes.ids.indices){
            if (LayoutTypes.ids[i] == type){
                typeName = LayoutTypes.names[i]
                break
            }
        }
        listView.item(1).value = typeName ?: ""
        listView.notifyItemChanged(1)
        //标记表项
        val msgr = mutableListOf<EdListItem>()
        //添加列表项
        msgr.add(EdListItem("list","表项",5))
        //添加表项
        val msgn = mutableListOf<EdListItem>()
        // Every field list starts with the list row and ends with prev, next and tail. In between,
        // type 9 adds name, url, img, msg and author, giving nine rows. Types outside these
        // branches get only the four fixed rows.
        when(type){
            1,2,3,4,5,6,9,11 -> {
                msgn.apply {
                    add(EdListItem("name","标题",2))
                    add(EdListItem("url","地址",3))
                    add(EdListItem("img","图片",4))
                    add(EdListItem("msg","简介",2))
                    if (type == 9)
                        add(EdListItem("author","作者",3))
                    else if (type == 5)
                        add(EdListItem("msg2","右上文本",3))
                    else if (type == 11){
                        with(this){
                            add(EdListItem("msg2","图片底部文字",2))
                            add(EdListItem("zs","左上角文字",2))
                            add(EdListItem("ys","右上角文字",2))
                            add(EdListItem("tx","头像",4))
                        }
                    }
                }
            }
            8 -> {
                msgn.add(EdListItem("name","标题",2))
                msgn.add(EdListItem("url","地址",3))
            }
            10 -> {
                msgn.add(EdListItem("img","图片",2))
                msgn.add(EdListItem("url","地址",3))
            }
            12 -> {
                msgn.add(EdListItem("name","标题",2))
                msgn.add(EdListItem("url","地址",3))
                msgn.add(EdListItem("img","图片",4))
            }
        }
        msgr.addAll(msgn)

        msgr.add(EdListItem("prev","上页",3))
        msgr.add(EdListItem("next","下页",3))
        msgr.add(EdListItem("tail","尾页",3))

        // The field list replaces whatever the editor held before, so switching style drops the
        // previous style's fields.
        val d = ListData()
        d.title = "列表接口"
        d.desc = "list"
        d.items = msgr
        event.setData(d)
    }

    inner class ExtendView(context: Context) : FrameLayout(context) {
        /**
         * Collapsible panel holding one screen row. Its hide button gets a HideButtonClickListener
         * bound to this view.
         */
        val listView: EdListView
        init {
            inflate(context,R.layout.qm_vue_mou_edit_list_or, this)
            listView = findViewById(R.id.list)
            findViewById<View>(R.id.hidebt)
                .setOnClickListener(HideButtonClickListener(this))
            listView.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    // Only the screen row opens an input dialog; clicks on any other row do
                    // nothing.
                    if (AppUtils2.eq(listView.items[position].sign, "screen")){
                        App.runOnCurrentActivity {
                            InputDialog.show(it,2,"筛选",listView.item(position).value){
                                listView.item(position).value = it
                                listView.notifyItemChanged(position)
                            }
                        }
                    }
                }
            }
            listView.addItem(
                EdListItem("screen","筛选","")
            )
        }
    }
}
