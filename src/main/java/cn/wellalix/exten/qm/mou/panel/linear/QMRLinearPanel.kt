/*
 * Builds an editor panel for a linear layout module, with one list for the panel's margin (外距),
 * padding (内距) and direction (方向) and another list of child entries. Each child entry holds a
 * serialized VarStore of its layout settings. Incoming text goes through the Eon lexer, parser and
 * visitor: applyAttr and applyChild fill the lists from it, and buildAttr, getOItems and
 * getSummary turn the lists back into text. Child entries are created and edited in
 * showEditDialog, which rebuilds its fields through buildAttrInto whenever the chosen reference
 * changes.
 */
package cn.wellalix.exten.qm.mou.panel.linear

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.common.util.ColorUtils
import app.ui.StringUtils as StrUtils
import cn.nr19.u.utils.UText
import cn.nr19.utils.android.UView
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.core.eon.parser.EonContext
import cn.wellalix.core.eon.parser.EonFunctions
import cn.wellalix.core.eon.parser.EonLexer
import cn.wellalix.core.eon.parser.EonParser
import cn.wellalix.core.eon.parser.EonVisitor
import cn.wellalix.core.eon.value.VarList
import cn.wellalix.core.eon.value.VarNumber
import cn.wellalix.core.eon.value.VarOther
import cn.wellalix.core.eon.value.VarStore
import cn.wellalix.core.eon.value.VarString
import cn.wellalix.core.eon.value.VarValue
import cn.wellalix.core.mou.panel.BasePanel
import cn.wellalix.core.mou.panel.PanelEvent
import cn.wellalix.exten.qm.mou.list.list.QmList
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.google.gson.Gson
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream

class QMRLinearPanel(ctx: Context, event: PanelEvent): BasePanel(ctx, event) {

    /**
     * Key under which getOItems stores the JSON array of child entries.
     */
    val itemKey = "m"

    /**
     * Editable rows for the panel's own attributes. Row order matters, because the click handler
     * finds the direction row by index 2.
     */
    lateinit var mAttr:EdListView
    lateinit var mChildItemList:ListView


    init {
        // Hides and clears the host's default views so that only the views added below appear.
        panelEvent.showDefaultViews(false)
        panelEvent.clearViews()

        QmList().apply {

        }

        mAttr = EdListView(ctx)
        mAttr.nAdapter?.setOnItemClickListener { _, _, _ -> }
        // Writes the edited text back into the backing row, so buildAttr reads the latest value.
        mAttr.nAdapter?.onValueChange = { item:String, pos:Int ->
            mAttr.list[pos].value = item
        }
        // The rows start as margin "0", padding "0" and direction "水平". applyAttr later overwrites
        // these values by matching each row's sign.
        mAttr.list.add((EdListItem(1,"外距","0")))
        mAttr.list.add((EdListItem(1,"内距","0")))
        mAttr.list.add(EdListItem(0,"方向","水平"))
        panelEvent.addAttrView(mAttr)

        // Only index 2, the direction row, opens a picker. Choosing an option stores "水平" or "垂直"
        // as the row's value.
        mAttr.nAdapter?.setOnItemClickListener { adapter, view, i ->
            if(i==2){
                val list = listOf("水平","垂直")
                // The popup is anchored at the list's last touch x and at the clicked view's y.
                val x = mAttr.downX
                val y = UView.getY(view)

                DiaUtils.redio_mini(x, y, list) {
                    mAttr.setItemValue(i, list[it])
                }
            }

        }
        /***
         * 子项配置
         */
        val mOrM = View.inflate(ctx, R.layout.qm_r_mou_panel_orlist_frame,null)
        (mOrM.findViewById<View>(R.id.name) as TextView).text = App.getString(R.string.childMou)

        mChildItemList = ListView(ctx)
        mChildItemList.setup(R.layout.item_i_auto_height)
        mChildItemList.nAdapter?.autoHeight = true

        // Each child row offers layout settings or deletion. item.name holds the child's
        // serialized settings string, which showEditDialog parses back into fields and replaces on
        // Enter.
        mChildItemList.nAdapter?.setOnItemClickListener { adapter, view, position ->
            mChildItemList.getItem(position)?.let { item->
                val items = mutableListOf<String>().apply {
                    this.addAll(listOf("布局设置","删除项目"))
                }
                val x = mChildItemList.nDownX
                val y = UView.getY(view)


                DiaUtils.redio_mini(x, y, items) {
                    when(items[it]){
                        "布局设置" -> showEditDialog(item.name){
                            item.name = it
                            mChildItemList.refreshItem(position)
                        }
                        "删除项目" -> {

                            // The child is removed only when the confirm dialog reports 0 as the
                            // chosen button.
                            DiaUtils.text(App.getString(R.string.tipsDelete)) {
                                if(it == 0){
                                    mChildItemList.removeItem(position)
                                }
                            }
                        }
                    }
                }
            }
        }

        (mOrM.findViewById<View>(R.id.frameContent) as FrameLayout).addView(mChildItemList)

        // New children start from an empty string, so the dialog shows only the default field set.
        // An empty result adds nothing.
        mOrM.findViewById<View>(R.id.btnAdd).setOnClickListener {
            showEditDialog(""){
                if(it.isEmpty()){
                    return@showEditDialog
                }
                mChildItemList.addItem(ListItem(it))
            }
        }

        panelEvent.addViews(mOrM)
    }

    /**
     * 显示编辑对话框
     */
    fun showEditDialog(str:String, listener:(String)->Unit){
        // The listener receives the fields serialized as a VarStore string, and only after Enter
        // is pressed with a non-empty reference.
        val view = View.inflate(context, R.layout.dia_edlv, null)
        val lv = view.findViewById<EdListView>(R.id.lv)
        lv.nAdapter?.onValueChange = { item, pos->
            lv.list[pos].value = item
        }
        lv.nAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = lv.list[position]
            if(item!=null){
                if(position == 0){
                    // Row 0 is always the reference row that buildAttrInto adds first. The pick
                    // list joins module names from panelEvent for the given ids with two built-in
                    // frame names prefixed by "#".
                    val list = panelEvent.getMouNames(*intArrayOf(1, 2, 5, 24, 23, 8, 35, 34, 33, 36))
                    list.apply {
                        add("#文本框")
                        add("#图片框")
                    }
                    val x = UView.getX(view)
                    val y = UView.getY(view)
                    DiaUtils.redio_mini(x, y, list) {
                        lv.setItemValue(position, list[it])
                        // After a new reference is picked, the current values are serialized and
                        // passed back to buildAttrInto. This rebuilds the field set for the new
                        // reference type while keeping values whose row names still exist. For
                        // example, switching to "#文本框" adds 文本, 字体颜色 and 字体大小, and 宽 and 高 keep
                        // what was typed.
                        val store = VarStore()
                        lv.list.forEach { listItem ->
                            store.add(when(listItem.type){
                                // Type 1 is parsed as a number, type 2 becomes VarOther and every
                                // other type is kept as a string. The Enter handler and buildAttr
                                // use the same mapping, so values read back the same way.
                                1 -> VarNumber(listItem.name, StrUtils.toNumber(listItem.value))
                                2 -> VarOther(listItem.name, listItem.value)
                                else -> VarString(listItem.name, listItem.value)
                            })
                        }
                        buildAttrInto(lv, store.toString())
                    }

                } else if(item.type == 12){
                    val x = lv.downX
                    val y = UView.getY(view)
                    DiaUtils.redio_mini(x, y, {
                        when(it){
                            0 -> {
                                App.withActivity { ctx ->
                                    val c = try {
                                        ColorUtils.rgbString2Int(item.value)
                                    } catch (e:Exception){
                                        0
                                    }
                                    AppUtils.colorPicker(ctx,c,false){
                                        item.value = ColorUtils.int2RgbString(it)
                                        lv.refreshItem(position)

                                        App.log("posit",position,item.value)

                                    }
                                }
                            }
                        }
                    }, "颜色选择器")
                }
            }
        }
        // Fields are built before the dialog is shown, so an existing child string fills in its
        // values.
        buildAttrInto(lv,str)
        DiaUtils.newView(view) { dia, ctx->

            view.findViewById<View>(R.id.btnEnter).setOnClickListener {
                // Without a reference, Enter only shows a toast and the dialog stays open.
                if(lv.list[0].value.isNullOrEmpty()){
                    DiaUtils.toast("引用模块不可为空")
                    return@setOnClickListener
                }
                val store = VarStore()
                lv.list.forEach { listItem ->
                    store.add(when(listItem.type){
                        1 -> VarNumber(listItem.name, StrUtils.toNumber(listItem.value))
                        2 -> VarOther(listItem.name, listItem.value)
                        else -> VarString(listItem.name, listItem.value)
                    })
                }
                listener(store.toString())
                dia.dismiss()
            }
            view.findViewById<View>(R.id.btnCancel).setOnClickListener {
                dia.dismiss()
            }

        }
    }

    /**
     * Rebuilds lv from scratch in this order: the reference row, any rows specific to the
     * reference type, then the common layout rows. Values are filled from str only when it parses
     * to a VarStore; otherwise every row keeps its empty default.
     */
    fun buildAttrInto(lv:EdListView, str: String){
        lv.clear()
        lv.addItem(EdListItem(0, "引用"))
        val c = try {
            val eonContext = EonContext()
            val eonFunctions = EonFunctions()
            val visitor = EonVisitor(eonContext, eonFunctions)
            val input = ANTLRInputStream(str)
            val lexer = EonLexer(input)
            val tokens = CommonTokenStream(lexer)
            val parser =  EonParser(tokens)
            val tree = parser.root()
            val result = visitor.visit(tree)
            if(result is VarValue){
                result
            } else null
        } catch (e:Exception){
            e.printStackTrace()
            null
        }
        val isStore = c is VarStore
        // 按引用的框类型追加专属属性
        if(isStore){
            val ref = (c as VarStore).get("引用")
            // Only references starting with "#" add extra rows. "#文本框" adds three rows and "#图片框"
            // adds two; any other "#" name and all module references add none.
            if(ref is VarString && ref.value.startsWith("#")){
                when(ref.value.substring(1)){
                    "文本框" -> {
                        lv.addItem(EdListItem(12, "文本"))
                        lv.addItem(EdListItem(12, "字体颜色"))
                        lv.addItem(EdListItem(1, "字体大小"))
                    }
                    "图片框" -> {
                        lv.addItem(EdListItem(1, "圆角"))
                        lv.addItem(EdListItem(12, "图片"))
                    }
                }
            }
        }
        lv.addItem(EdListItem(1, "宽"))
        lv.addItem(EdListItem(1, "高"))
        lv.addItem(EdListItem(12, "底色"))
        lv.addItem(EdListItem(12, "外距", "", "左,上,右,下 或仅填一个数"))
        lv.addItem(EdListItem(12, "内距", "", "左,上,右,下 或仅填一个数"))
        lv.addItem(EdListItem(1, "权重"))
        if(isStore){
            // Each row looks up the store by its own name. Strings and numbers are copied as text,
            // and a missing key becomes "". Other values keep their full text when it starts with
            // "{" or "["; otherwise only the part to the right of "=" is kept.
            lv.list.forEach { item->
                val v = (c as VarStore).get(item.name)
                item.value = when(v){
                    is VarString -> v.value
                    is VarNumber -> v.value.toString()
                    null -> ""
                    else -> {
                        var s = v.toString()
                        if(!s.startsWith("{") && !s.startsWith("[")){
                            s = StrUtils.right(v.toString(), "=") ?: ""
                        }
                        s
                    }
                }
            }
            // A refresh is needed only when values were written into the rows.
            lv.refresh()
        }
    }


    /**
     * Serializes the mAttr rows into a VarStore string with the same type mapping as the dialog,
     * so that applyAttr can read it back.
     */
    override fun buildAttr():String{
        val store = VarStore()
        return store.apply {
            mAttr.list.forEach{ item->
                this.add(when(item.type){
                    1 -> VarNumber(item.name, StrUtils.toNumber(item.value))
                    2 -> VarOther(item.name, item.value)
                    else -> VarString(item.name, item.value)
                })
            }
        }.toString()
    }

    /**
     * Parses attr and reads the values left in eonContext.store after the visit. Values are
     * matched to rows by sign, not by name, and rows without a match keep their current value. A
     * parse error is printed and the rows stay as they were.
     */
    override fun applyAttr(attr: String){
        val list = mAttr.list
        val eonContext = EonContext()
        try {
            val eonFunctions = EonFunctions()
            val visitor = EonVisitor(eonContext, eonFunctions)
            val input = ANTLRInputStream(attr)
            val lexer = EonLexer(input)
            val tokens = CommonTokenStream(lexer)
            val parser =  EonParser(tokens)
            val tree = parser.root()
            val result = visitor.visit(tree)
            if(result is VarValue){
                result
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
        list.forEach { item->
            eonContext.store.values.forEach {
                if(item.sign == it.sign){
                    item.value = when(it){
                        is VarOther -> it.value.toString()
                        is VarString -> it.value
                        is VarNumber -> it.value.toString()
                        else -> {
                            var s = it.toString()
                            if(!s.startsWith("{") && !s.startsWith("[")){
                                s = StrUtils.right(it.toString(), "=") ?: ""
                            }
                            s
                        }
                    }

                }
            }
        }
        mAttr.refresh()
    }
    /**
     * 写入子项配置
     */
    override fun applyChild(str: String){
        // Empty input leaves the child list untouched and skips the refresh.
        if(str.isEmpty()){
            return
        }
        val c = try {
            val eonContext = EonContext()
            val eonFunctions = EonFunctions()
            val visitor = EonVisitor(eonContext, eonFunctions)
            val input = ANTLRInputStream(str)
            val lexer = EonLexer(input)
            val tokens = CommonTokenStream(lexer)
            val parser =  EonParser(tokens)
            val tree = parser.root()
            val result = visitor.visit(tree)
            if(result is VarValue){
                result
            } else null
        } catch (e:Exception){
            e.printStackTrace()
            null
        }
        // Expects a store with a "子" list, and each element becomes one child row. Rows are added
        // without clearing existing ones, so a second call appends after the first.
        if(c is VarStore){
            val list = c.get("子")

            if(list is VarList){
                list.values.forEach {
                    val s = when(it){
                        is VarString -> it.value
                        is VarNumber -> it.value.toString()
                        null -> ""
                        else -> {
                            var s = it.toString()
                            if(!s.startsWith("{") && !s.startsWith("[")){
                                s = StrUtils.right(it.toString(), "=") ?: ""
                            }
                            s
                        }
                    }
                    mChildItemList.addItem(ListItem(s))
                }
            }
        }
        mChildItemList.refresh()
    }


    /**
     * Each child contributes its t field when that field is non-empty, and its name otherwise. The
     * result is a single OItem under itemKey; for example, children "a" and "b" with empty t give
     * ["a","b"].
     */
    override fun getOItems(): List<OItem> {
        val list = mutableListOf<String>()
        mChildItemList.list.forEach {
            list.add(if(it.t.isNotEmpty()) it.t else it.name)
        }
        return mutableListOf<OItem>().apply {
            this.add(OItem(itemKey, Gson().toJson(list)))
        }
    }

    /**
     * Joins the non-empty child names with commas inside brackets and drops the trailing comma.
     * Children "a" and "b" give {子=[a,b]}, and no children give {子=[]}.
     */
    override fun getSummary(): String {
        var sb = StringBuilder("[")
        mChildItemList.list.forEach {
            if(!UText.isEmpty(it.name)){
                sb.append(it.name).append(",")
            }
        }
        if(sb.endsWith(",")){
            sb = StringBuilder(sb.substring(0,sb.length-1))
        }
        sb.append("]")
        return "{子=${sb}}"
    }

}
