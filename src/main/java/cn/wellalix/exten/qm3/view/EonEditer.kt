/*
 * A RecyclerView tree editor for an Eon script file. On construction it reads the file, parses it
 * with the ANTLR-based EonParser into a tree of EonEditerItem, merges that tree onto a fixed set
 * of top-level sections and shows the result. The rows on screen live in `list`, a flat view in
 * which an open node's visible descendants follow it with a greater level; toggleItem expands or
 * collapses a node by inserting or removing those rows. Click and long-click handlers open small
 * dialogs that edit values or add, delete and move items, and many edits end in saveFile. saveFile
 * turns every level-0 row into text with itemToText and rewrites the whole file. Because
 * findParentIndex, moveItem and insertMovedItem find parents and siblings from row levels, the
 * flat list and each item's childList have to be kept in step.
 */
package cn.wellalix.exten.qm3.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.wellalix.config.item.DataItem
import cn.wellalix.exten.qm3.EvUtilH
import cn.wellalix.exten.qm3.ev.EvAttr
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.utils.ILinearLayoutManager
import cn.nr19.mbrowser.R
import com.chad.library.adapter.base.BaseQuickAdapter
import eon.lang.script.core.editor.EonEditerAdapter
import eon.lang.script.core.editor.EonFileHost
import eon.lang.script.core.editor.EonTreeVisitor
import eon.lang.script.core.parser.EonParser
import eon.lang.script.core.parser.EonTokenStream
import app.ui.StringUtils as StrUtils
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import com.blankj.utilcode.util.FileIOUtils
import cn.nr19.utils.android.UView

@SuppressLint("NotifyDataSetChanged", "ViewConstructor")
class EonEditer(context: Context,
                override var filePath:String,
                val simpleMode:Boolean): RecyclerView(context),EonFileHost {

    /**
     * Screen position used to place the popup dialogs: downX is the rawX of the latest intercepted
     * touch, and downY is the Y of the row view that was last clicked.
     */
    var downX = 0F
    var downY = 0F
    /**
     * The flattened visible rows. The adapter is built on this same list instance, so changes to
     * it appear once a notify call runs.
     */
    var list: ArrayList<EonEditerItem> = ArrayList()
    var adapter = EonEditerAdapter(R.layout.e3_edit_item,list)

    /**
     * The write half of a read/write lock; only notifyItemChanged takes it. Because it is
     * reentrant, the same thread can take it again without blocking.
     */
    val lock = ReentrantReadWriteLock().writeLock()

    init {
        super.setAdapter(adapter)
        layoutManager = ILinearLayoutManager(context)
        // Only records the touch X and returns false, so the RecyclerView keeps its normal
        // scrolling and click handling.
        addOnItemTouchListener(object :OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }
        })
        // All item animations are zeroed, so the bulk inserts and removals from toggleItem and
        // moveItem show at once.
        itemAnimator?.removeDuration = 0
        itemAnimator?.changeDuration = 0
        itemAnimator?.addDuration = 0
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?,
                                     view: View?,
                                     position: Int) {
                downY = UView.getY(view).toFloat()
                onClickItem(position)
            }
        }
        adapter.onItemLongClickListener = object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?,
                                         view: View?,
                                         position: Int): Boolean {
                downY = UView.getY(view).toFloat()
                onLongClickItem(position)
                return false
            }
        }
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?,
                                          view: View?,
                                          position: Int) {

                downY = UView.getY(view).toFloat()

                when(view!!.id){

                    R.id.icState -> {

                        toggleItem(position)
                    }
                    R.id.ttMargin -> toggleItem(position)
                }
            }
        }

        // A click on a nested child view opens the action menu (onLongClickItem), not the value
        // editor.
        adapter.onChildItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?,
                                     view: View?,
                                     position: Int) {
                downY = UView.getY(view).toFloat()
                onLongClickItem(position)
            }
        }

        //当EditText改变时
        adapter.setFileHost(this)
        // Text typed into a row is written straight to the item; no save happens here, so it
        // reaches the file on the next save.
        adapter.valueChange = { txt,pos ->

            list[pos].value = txt
        }

        // A missing file reads as an empty string; trimIndent removes indentation that every line
        // shares.
        val data = (FileIOUtils.readFile2String(filePath) ?: "").trimIndent()
        val dataResult = ArrayList<EonEditerItem>()

        // With empty text no parsing happens, dataResult stays empty and the sections below start
        // empty.
        if (data.isNotEmpty()) {

            val antlr_inputStream = ANTLRInputStream(data)
            val eontokenStream = EonTokenStream(antlr_inputStream)
            val commonTokenStream = CommonTokenStream(eontokenStream)
            val eonParser = EonParser(commonTokenStream)
            // root() parses the whole text; the visitor then fills dataResult with the top-level
            // items it finds.
            val ctx = eonParser.root()

            // 构建 Items 树
            val builder = EonTreeVisitor(dataResult)
            builder.visit(ctx)
        }

        // 如果是main.eon则加载配置项
        if (filePath.endsWith("main.eon")){
            // main.eon gets a fixed "配置" section (type 104) whose fields carry value types: 2
            // text, 3 integer, 1 boolean. A "变量" section (type 112) follows it.
            list.add(EonEditerItem(104,"配置"))
            list[0].childList.add(EonEditerItem(2,"名称"))
            list[0].childList.add(EonEditerItem(2,"标识"))
            list[0].childList.add(EonEditerItem(2,"简介"))
            list[0].childList.add(EonEditerItem(3,"版本"))
            list[0].childList.add(EonEditerItem(1,"补全地址前缀"))
            list[0].childList.add(EonEditerItem(2,"主页入口"))
            list[0].childList.add(EonEditerItem(2,"站内搜索入口"))

            list.add(EonEditerItem(112,"变量"))
            // Both sections are marked as having children so they can be expanded even when the
            // file supplies nothing.
            list.forEach { it.hasChild(true) }
            for (item in list) {
                for (i in 0 until dataResult.size){
                    if (dataResult[i].name == item.name){
                        // mergeChildren keeps the parsed children and their values, copies
                        // bindings from the matching fixed fields and appends any fixed field the
                        // file lacked. For example, a file with only 名称 and 版本 ends with 名称, 版本
                        // and then the five missing fields.
                        item.child = mergeChildren(dataResult[i],item)
                    }
                }
            }
            // Opens the 配置 section so its fields are visible on load.
            toggleItem(0)
        }else{
            // Other files get a "界面" section (101) and a "功能" section (110), filled below from
            // parsed items with the same name.
            list.add(EonEditerItem(101,"界面"))
            // 功能
            list.add(EonEditerItem(110,"功能"))
            list.forEach { it.hasChild(true) }
            // 合并数据
            for (item in list) {
                for (i in 0 until dataResult.size){
                    if (dataResult[i].name == item.name){
                        // Here the parsed children are taken as they are, with no merging against
                        // defaults.
                        item.child = dataResult[i].childList
                    }
                }
            }
            // 补全
            if (list[0].childList.size != 0) {
                // The first view under 界面 is replaced by completeItem's result: the system
                // template for that view, with the user's matching parts merged in.
                list[0].child!![0] = completeItem(list[0].childList[0])
            }
        }
        // The list was filled directly, so a full refresh is needed.
        adapter.notifyDataSetChanged()

    }

    /**
     * Handles a tap. It chooses a value editor by item type, or expands or collapses container
     * rows.
     */
    fun onClickItem(position: Int){
        val item = list[position]
        // In simple mode only a top-level 界面 row reacts. When it is empty, a one-option menu adds
        // a blank child; otherwise the tap toggles it. Other top-level rows do nothing.
        if (simpleMode && item.level == 0) {
            if (item.type == 101) {
                if (item.childList.size == 0) {
                    DiaUtils.redio_mini(downX, downY, { _ ->
                        addBlankItem(item.level + 1) { insertChild(position, it) }
                    }, "设置界面")
                }else{
                    toggleItem(position)
                }
            }
            return
        }

        // 如果item绑定有变量值枚举
        val bindZdyValue = item.bingEvattr?.value2zdy
        if (bindZdyValue != null && bindZdyValue.isNotEmpty()){
            val bindZdyName = item.bingEvattr!!.value2zdy
            // Walks up through the parents until a row with bindEv is found; with none, the tap is
            // ignored.
            var attrParentIndex = findParentIndex(position)
            // 获取属性父元素
            while (attrParentIndex != -1) {
                if (list[attrParentIndex].bindEv != null) {
                    break
                }
                attrParentIndex = findParentIndex(attrParentIndex)
            }
            if (attrParentIndex == -1) return
            val bindEv = list[attrParentIndex].bindEv!!
            val listValue = ArrayList<String>()
            // Each key of this map is a choice, and its value is the attribute data used to
            // rebuild any data items that depend on this enum.
            val hashMapZdy = bindEv.zdy[bindZdyName] ?: return
            hashMapZdy.forEach { (t, _) ->
                listValue.add(t)
            }

            // After a choice is made, notifyItemChanged refreshes and saves. Then each data
            // attribute bound to the same enum gets its children regenerated from the chosen key.
            DiaUtils.redio_mini(listValue, downX, downY) { pos ->
                item.value = listValue[pos]
                notifyItemChanged(position)
                // 查找 子元素值绑定变量 的数据项
                bindEv.datas?.forEach {
                    if (it.childValueBindZdy == bindZdyName){
                        // 寻找数据项
                        var dataItem:EonEditerItem? = null
                        list[attrParentIndex].child?.forEach { its ->
                            if (its.name == "数据") {
                                its.childList.forEach { itc ->
                                    if (itc.bingEvattr == it) dataItem = itc
                                }
                            }
                        }
                        // return@redio_mini leaves the whole dialog callback, so no later
                        // attributes are processed once one data row is not found.
                        if (dataItem == null) return@redio_mini

                        // An unknown key yields an empty list, so the data item ends with no
                        // children.
                        val datas = hashMapZdy[item.value]
                            ?: arrayListOf()
                        val finalDatas = ArrayList<EonEditerItem>()
                        // 将数据添加到变量中
                        datas.forEach { data ->
                            finalDatas.add(EvUtilH.createAttrItem(data,dataItem!!.level + 1))
                        }

                        // 合并数据
                        finalDatas.forEach { it2 ->
                            dataItem!!.childList.forEach {
                                // Children rebuilt from the template keep the values of old
                                // children that share their name.
                                if (it2.name == it.name){
                                    it2.value = it.value
                                }
                            }
                        }

                        //写入到item
                        dataItem!!.child = finalDatas
                        // 重设itemChild
                        if (dataItem!!.isOpen){
                            // For an open data item, toggling twice collapses it and expands it
                            // again, so the flat list shows the new children.
                            for (i in list.indices) {
                                if (list[i] == dataItem){
                                    toggleItem(i)
                                    toggleItem(i)
                                    break
                                }
                            }
                        }
                    }
                }
            }
            return
        }

        // Types 1 (boolean), 2, 5, 9 (text variants) and 3 (integer) open editors. Container types
        // toggle, and any other type is only logged.
        when(item.type){
            1 -> {      // bool

                DiaUtils.redio_mini(downX, downY, { n ->
                        item.value = if (n == 0) "是" else "否"
                        notifyItemChanged(position)
                    }, "是","否")

            }
            2, 5, 9 -> {       // str
                // 以“读取(”开头的值交给系统函数处理
                if (item.type == 5 && item.value.trim().startsWith("读取(")) {
                    // A type-5 value that starts with 读取( opens the system-function chooser
                    // instead of a text box.
                    App.showDialog { setSystemFunction(position) }
                    return
                }
                item.also {
                    DiaUtils.editText(it.name,
                        App.getString(R.string.value),
                        it.value) { txt, _ ->
                            it.value = txt
                            notifyItemChanged(position)
                        }
                }
            }
            3 -> {      // int
                val name = item.name
                val lastValue = item.value
                DiaUtils.input(name, lastValue) { td0, _ ->
                    item.value = td0
                    notifyItemChanged(position)
                }
            }

            // Type 7 is a container here; in itemToText it serializes with braces.
            7 -> {
                toggleItem(position)
            }

            // 可折叠item
            101, 102, 103, 104, 110, 112 -> {
                toggleItem(position)
            }

            // 可折叠且需要双击的item
            106, 107 -> {
                // 是否有子元素，如果有则折叠，没有双击表示处理
                if (item.childList.size == 0) onLongClickItem(position)else toggleItem(position)
            }
            else -> App.log("item.ty",item.type)
        }
    }
    /**
     * 长按事件
     */
    fun onLongClickItem(position: Int){

        val item = list[position]

        // In simple mode a top-level 界面 row only offers a reset: it is collapsed first so no child
        // rows remain in the list, then its children are cleared and the file is saved.
        if (simpleMode && item.level == 0){
            when(item.type){
                101 -> {
                    DiaUtils.redio_mini(downX, downY, { _ ->
                        if (item.isOpen) toggleItem(position)
                        item.childList.clear()
                        saveFile()
                    }, "重置界面")
                }
            }
            return
        }

        // 创建变量
        if (item.type == 112){
            // The 112 variables section offers to add a variable or a blank item. Execution then
            // goes on to the parent lookup, which returns for a top-level row.
            DiaUtils.redio_mini(downX, downY, { n ->
                if (n == 0) createVar(item.level + 1) { insertChild(position, it) }
                else addBlankItem(item.level + 1) { insertChild(position, it) }
            }, "添加变量", "自编E3")
        }

        // 寻找父元素
        val parentPosition = findParentIndex(position)
        // Every menu below needs a parent row, so top-level rows stop here.
        if (parentPosition == -1) return
        val parent = list[parentPosition]

        when(item.type){
            101 -> {

                // "布局" is offered only when the view has a "属性" child. Moving is offered only when
                // the parent has more than one child, because a single child has nowhere to go.
                val listNames = ArrayList<String>()
                val find = if (item.child == null) null else item.childList.firstOrNull { it.name == "属性" }

                // 属性处理
                if (find != null)  listNames.add("布局")

                listNames.add("复制")
                listNames.add("删除")

                // 有两个及以上的同级或子元素，就可以判断上移下移
                if (list[parentPosition].childList.size > 1){
                    listNames.add("上移")
                    listNames.add("下移")
                }

                DiaUtils.redio_mini(listNames, downX, downY) { n ->
                    when (listNames[n]) {
                        "删除" -> delItem(position, parentPosition)
                        "上移" -> moveItem(position, parentPosition, true)
                        "下移" -> moveItem(position, parentPosition, false)
                    }
                }
            }
            102 -> {

                // Options 0 and 1 add a variable or a blank item as a child one level deeper.
                DiaUtils.redio_mini(downX, downY, { n ->
                    when (n) {
                        0 -> createVar(item.level + 1) { insertChild(position, it) }
                        1 -> addBlankItem(item.level + 1) { insertChild(position, it) }
                    }
                }, "添加变量", "自偏E3", "重置数据", "E2元素匹配工具")
            }
            103 -> {
                // Opens the row without asking, so the prefilled children become visible.
                App.toast("子值已自动补全，按需求点击填空即可")
                if (!item.isOpen) toggleItem(position)
            }
            104 -> {
                // The layout dialog returns one attribute item. A same-named child only has its
                // value replaced; any other item is appended as a new child.
                EvUtilH.showLayoutDialog(downX, downY) { newItem ->
                    if (parent.isOpen) toggleItem(position)
                    // 同名子元素只更新值，否则追加为新子元素
                    val same = item.childList.firstOrNull { newItem.name == it.name }
                    if (same != null) {
                        same.value = newItem.value
                    } else {
                        // The level must be one deeper than the owner so that findParentIndex and
                        // the expand and collapse scans treat it as a child.
                        newItem.level = item.level + 1
                        insertChild(position, newItem)
                    }
                    toggleItem(position)
                }
            }
            106 -> {

                DiaUtils.redio_mini(downX, downY, { _ ->
                    addBlankItem(item.level + 1) { insertChild(position, it) }
                }, "添加视图")
            }
            107 -> {

                DiaUtils.redio_mini(downX, downY, { _ ->
                    addBlankItem(item.level + 1) { insertChild(position, it) }
                }, "添加选项")
            }
            else -> {

                // The default menu for value rows. Children of a 104 section get a color picker
                // entry; others get template and insert entries.
                val actionItems = ArrayList<String>()
                actionItems.addAll(listOf("编辑", "删除", "上移", "下移"))

                if (parent.type == 104){
                    actionItems.addAll(listOf("颜色选择器"))
                }else{
                    actionItems.addAll(listOf("功能模板", "向前插入", "向后插入", "切换值类型"))
                }

                DiaUtils.redio_mini(actionItems, downX, downY) { n ->
                    when (actionItems[n]) {
                        "编辑" -> onClickItem(position)
                        "删除" -> delItem(position, parentPosition)
                        "上移" -> moveItem(position, parentPosition, true)
                        "下移" -> moveItem(position, parentPosition, false)
                    }
                }

            }
        }
    }

    /**
     * 删除元素
     */
    fun delItem(position: Int, parentPositon: Int){
        // The item is removed only when the confirmation dialog returns choice 0.
        DiaUtils.text(App.getString(R.string.tipsDelete)) {
            if (it == 0) {
                if (list[position].isOpen) toggleItem(position)
                // The item is found in the parent's children by identity. The item is closed
                // first so none of its descendant rows stay behind.
                list[parentPositon].childList.removeAt(list[parentPositon].childList.indexOfFirst { c -> c === list[position] })
                // Removing a collapsed item takes away exactly one row. Nothing is saved here; the
                // file is rewritten by the next save.
                list.removeAt(position)
                notifyDataChanged()
            }
        }
    }

    fun notifyDataChanged(){

        adapter.notifyDataSetChanged()
    }

    /**
     * 刷新元素并保存
     */
    fun notifyItemChanged(position: Int){
        // The refresh and the file write run under the write lock, so two such updates from
        // different threads cannot overlap.
        lock.lock()
        try {
            adapter.notifyItemChanged(position)
            // 保存文件
            saveFile()
        }finally {
            lock.unlock()
        }
    }

    /**
     * 子元素转文本
     */
    fun itemToText(item: EonEditerItem):String{
        // Turns one item and its whole subtree into Eon text. For example, an integer item named
        // 版本 with an empty value gives 版本=0, and a text item gives name="…" with its quotes
        // escaped.
        val stringBuilder = StringBuilder()

        // 名称不为空时写入名称
        if (item.name.isNotEmpty())stringBuilder.append(item.name).append("=")

        // Empty booleans, integers and floats fall back to 否, 0 and 0.0, so the written text
        // always has a value.
        val vlauePart = when(item.type){
            1 -> {
                // 布尔型默认值为“否”
                if (item.value.trim().isEmpty()) "否" else item.value
            }
            // Type 2 values use double quotes, type 5 single quotes and type 9 <js> markers; in
            // each case the delimiter is escaped inside the value first.
            2 -> "\"" + StrUtils.escape(item.value, "\"") + "\""
             // 整数默认值为0
            3 -> if (item.value.trim().isEmpty()) "0" else item.value

            // 浮点默认值为0.0
            4 -> if (item.value.trim().isEmpty()) "0.0" else item.value

            5 -> "'" + StrUtils.escape(item.value, "'") + "'"
            9 -> "<js>" + StrUtils.escape(item.value, "<js>") + "<js>"
            // Containers write their children separated by single spaces, inside braces, or inside
            // brackets for type 8. Children that produce empty text are skipped, so a container
            // with children a=1 and b="x" gives {a=1 b="x"}, and an empty one gives {}.
            7, 8, 101, 102, 103, 104, 106, 107, 110, 112 -> {
                // 如果子类是列表类型
                var v = if (item.type == 8) "[" else "{"
                for (childItem in item.childList) {
                    val tag = itemToText(childItem)
                    if (tag.isNotEmpty()) {
                        v += "$tag "
                    }
                }
                // Removes the space left after the last child.
                if (v.endsWith(" ")) v = v.substring(0, v.length - 1)
                v + when(item.type){
                    8 -> "]"
                    else -> "}"
                }
            }
            else ->
                item.value.ifEmpty { "{}" }
        }
        // 组装
        if(item.bingEvattr != null){
            // An item whose bound attribute is a LIST wraps its value in brackets and then writes
            // its children again in braces. For example, an integer 5 with no children gives
            // name=[5]{}.
            when(item.bingEvattr!!.elType){
                EvAttr.LIST -> {
                    stringBuilder.append("[").append(vlauePart).append("]")

                    stringBuilder.append("{")
                    item.childList.forEach {
                        val itemText = itemToText(it)
                        if (itemText.isNotEmpty())stringBuilder.append(itemText+" ")
                    }
                    // Removes the trailing separator before the brace is closed.
                    if (stringBuilder.endsWith(" "))stringBuilder.setLength(stringBuilder.length-1)
                    stringBuilder.append("}")
                }
                else -> stringBuilder.append(vlauePart)
            }
        }else{
            stringBuilder.append(vlauePart)
        }


        return stringBuilder.toString()
    }

    /**
     * 用系统默认项补全元素
     */
    fun completeItem(item:EonEditerItem):EonEditerItem{

        //列出E3默认value
        EvUtilH.createViewItem(item.name,item.level)?.let { systemItem ->
            for (sysSubItem in systemItem.childList){
                // 在用户Item中找到同级名字的元素
                val systemItemName = sysSubItem.name
                // Looks for a user child with the same name as the template child; a template
                // child with no user match keeps its default content.
                val userSubItem = if (item.child != null) {
                    item.childList.firstOrNull { it.name == systemItemName }
                } else null
                // 没有就下一个
                if (userSubItem == null) continue
                // 没有子元素就跳出
                if (userSubItem.child == null) break
                // A matching user child that has no child list stops the loop, so later template
                // children are left as defaults.
                when(sysSubItem.name){
                    "属性","数据","子事件"-> {
                         // Attributes, data and sub-events are merged with mergeChildren, which
                         // also takes over the template's types for 属性. The result is the user's
                         // list with the missing defaults appended.
                         sysSubItem.child = mergeChildren(
                            userSubItem,sysSubItem,sysSubItem.name == "属性"
                        )
                    }
                    "子视图"-> {
                        // Each user sub-view is completed recursively and added to the template's
                        // sub-view list.
                        userSubItem.childList.forEach {
                            sysSubItem.addChild(completeItem(it))
                        }
                    }
                }
            }
            // The template is returned in place of the user item, so user children whose name
            // matches no template child are not carried over.
            return systemItem
        }
        // With no template for this name, the item is returned unchanged.
        return item
    }
    fun setSystemFunction(position: Int){
        // Replaces the whole value with 读取() or 打开(), then refreshes and saves.
        val item = list[position]
        DiaUtils.redio_mini(downX, downY, { n ->
            item.value = (if (n == 0) "读取" else "打开") + "()"
            notifyItemChanged(position)
        }, "读取","打开")
    }

    // 向现有组件新增子Item
    fun insertChild(position: Int,newItem: EonEditerItem){
        // The child is always added to the model. When the row is open it is also shown after the
        // last row of the visible subtree: for an open level-1 row at 3 with level-2 rows at 4 and
        // 5, it goes in at 6. Saving is left to the caller.
        list[position].childList.add(newItem)
        if (list[position].isOpen){
            var _tagPos = position
            var idx = _tagPos + 1
            while(idx<this.list.size && (this.list[idx].level > list[position].level)){_tagPos ++; idx++}
            this.list.add(_tagPos + 1,newItem)
            notifyDataChanged()
        }
    }

    fun addChildByTag(parent: EonEditerItem, position: Int,viewTag:String){

        // Builds a template view one level below the parent. When the parent is open, the template
        // row goes before the first later row that is not deeper than the parent, or at the end of
        // the list.
        EvUtilH.createViewItem(viewTag,parent.level+1)?.let {
            parent.addChild(it)
            if (parent.isOpen){
                // 插入显示项
                var insertPos = list.size
                for(pos in position+1 until list.size){
                    val view = list[pos]
                    if (view.level<=parent.level){
                        insertPos = pos
                        break
                    }
                }
                this.list.add(insertPos,it)
                notifyDataChanged()
            }
        }
    }

    /**
     * 合并
     */
    fun mergeValues(datas:MutableList<EonEditerItem>,
                    results:MutableList<EonEditerItem>,):MutableList<EonEditerItem>{

        // Copies values from same-named result items into the user items. Each match is removed
        // from results, so duplicate names are matched one for one; results that match nothing are
        // dropped.
        datas.forEach { userItem ->
            val find = results.firstOrNull { it.name == userItem.name }
            if (find != null){
                userItem.value = find.value
                results.remove(find)

                // 如果没有子元素那么直接设置
                if (find.child == null) return@forEach

                // 列表不能小于1
                if (find.child!!.size<= 0) return@forEach

                // 子元素递归
                userItem.child = mergeValues(userItem.childList,find.childList)
            }
        }

        return datas
    }

    /**
     * 合并
     * @param userIt 用户元素
     * @param systemIt 系统元素
     * @param mergeType 是否合并type属性
     */
    fun mergeChildren(userIt:EonEditerItem,
                      systemIt:EonEditerItem,
                      mergeType:Boolean = false):MutableList<EonEditerItem>{

        // Both lists are changed in place. Each user child takes bindings (and, with mergeType,
        // the type) from the same-named system child and merges its own children recursively.
        // Matched system children are removed, and the leftovers are appended. Example: user
        // {名称,版本} with system {名称,标识,版本} becomes {名称,版本,标识}.
        userIt.childList.forEach {
            var i = 0
            while (systemIt.childList.size > i) {
                val systemChild = systemIt.childList[i]
                if (it.name == systemChild.name) {
                    it.bindEv = systemChild.bindEv
                    it.bingEvattr = systemChild.bingEvattr

                    if (mergeType) {
                        it.type = systemChild.type
                    }

                    // 递归子元素
                    if (systemChild.hasChild()) mergeChildren(it, systemChild)
                    // 从系统数据中删除已合并的元素
                    systemIt.childList.removeAt(i)
                }
                i++
            }
        }

        // 还未应用的数据，直接添加到子列表
        if (systemIt.childList.size>0){
            userIt.childList.addAll(systemIt.childList)
        }
        // The user's own list is returned, so callers that assign it as a child keep the user's
        // ordering.
        return userIt.childList
    }

    /**
     * 折叠所有子item
     */
    fun collapseItem(item:EonEditerItem){
        // Clears the open flag on the whole subtree, so expanding the item again shows only its
        // direct children.
        item.isOpen = false
        if (item.child != null){
            for (i in 0 until item.childList.size){
                collapseItem(item.childList[i])
            }
        }
    }

    /**
     * 切换item状态
     * 可以切折叠状态
     */
    fun toggleItem(position:Int){
        // Collapsing removes every following row deeper than the item, which is its entire visible
        // subtree at any depth. Expanding inserts only the direct children, in order: a row at 2
        // with three children gets them at 3, 4 and 5.
        val item = this.list[position]
        if (item.isOpen){

            var idx = position + 1
            // idx does not advance because each removal shifts the next row into that index.
            while(idx < this.list.size && (this.list[idx].level > item.level)){
                this.list.removeAt(idx)
            }

            collapseItem(item)

        }else{

            // The children are taken from the model (childList), not from rows already in the
            // list, so the item must be collapsed before it is expanded again.
            val count = item.childList.size
            for (i in 0 until count){
                this.list.add(position+i+1,item.childList[i])
            }
            item.isOpen = true
        }

        notifyDataChanged()
    }

    /**
     * 创建空白元素
     */
    fun addBlankItem(level:Int, listener: (EonEditerItem) -> Unit){

        // A blank child is a type-5 item with an empty name and value. The listener inserts it,
        // and then the file is saved.
        val newItem = EonEditerItem()
        newItem.level = level
        newItem.type = 5
        listener(newItem)
        saveFile()
    }

    /**
     * 创建变量
     */
    fun createVar(level:Int, listener: (EonEditerItem) -> Unit){

        // The two fields become the name and the value of a new text item (type 2). The listener
        // inserts it, and the save follows.
        DiaUtils.doubleInput(
            "添加变量",
            App.getString(R.string.name),
            App.getString(R.string.value), "", "",
            App.getString(R.string.confirm),
            App.getString(R.string.cancel)) { td0, td1 ->

                val newItem = EonEditerItem()
                newItem.level = level
                newItem.name = td0
                newItem.value = td1
                newItem.type = 2

                listener(newItem)
                saveFile()
            }

    }

    /**
     * 查找父元素下标
     * @return -1表示没有父元素，否则返回父元素下标
     */
    fun findParentIndex(position: Int):Int{

        // Scans upward for the nearest row exactly one level shallower. With row levels [0,1,2,1],
        // the row at 3 gets 0. Level-0 rows get -1; rows that no longer follow tree order give
        // wrong parents.
        val item = list[position]

        for (i in position - 1 downTo 0){
            val pos = list[i]
            if (pos.level == (item.level - 1)) return i
        }
        return -1
    }

    /**
     * 移动item
     * @param oPos 旧的元素位置原始
     * @param tPos 父元素位置
     * @param move 是否上移
     */
    fun moveItem(oPos: Int,tPos: Int,move: Boolean){

        // Moves a row among its siblings. It then rebuilds the parent's childList from the visible
        // rows, so the parent must be open, which it is whenever the row is visible.
        val item = list[oPos]
        // 上移
        if (move){
            // When the row just above is the parent, the item is already the first child and
            // nothing moves.
            var newPosition = oPos - 1
            // 如果已经是第一个就不再移动
            if (tPos == newPosition)return
            // 旧的item折叠
            if (item.isOpen) toggleItem(oPos)

            // The item was collapsed first, so removing this one row takes it out completely.
            list.removeAt(oPos)

            // 寻找旧的Item位置
            while(true){
                // Walks upward past deeper rows to the previous sibling, and the item is inserted
                // before that sibling.
                val pos = list[newPosition]
                if (pos.level == item.level){
                    insertMovedItem(newPosition,tPos,true,item)
                    break
                }
                newPosition -- // 不断掠过
            }
        }else{ // 否则下移

            // 计算tPos开始到oPos为止与item同层级的元素数量
            var moveMaxValue = 0
            // Counts same-level rows from the parent through the item, which gives the item's
            // 1-based position among its siblings.
            if (tPos <= oPos){
                for (t in tPos..oPos){
                    if (list[t].level == item.level) moveMaxValue ++
                    if (t == oPos) break
                }
            }

            // 如果索引已经是最后一个则不再进行下移
            if (moveMaxValue == list[tPos].childList.size){
                return
            }

            // 旧的item折叠
            if (item.isOpen) toggleItem(oPos)

            // With the item gone, oPos now points at the row that followed it.
            list.removeAt(oPos)
            var newPosition2 = oPos
            // 寻找旧的Item位置
            while(true){
                // The scan walks down past deeper rows to the next sibling, closes it if open,
                // and inserts after it.
                val pos: EonEditerItem=list[newPosition2]
                if (pos.level == item.level){
                    if (pos.isOpen) toggleItem(newPosition2)

                    insertMovedItem(newPosition2,tPos,false,item)
                    break
                }
                newPosition2++ // 不断掠过
            }
        }
    }

    /**
     * 向父元素插入一个已处理过的Item
     * @param viewPosition 元素所在位置
     * @param parentViewPos 父元素所在位置
     * @param insertOption 插入选项，true前插，false后插
     * @param newItem 需要插入的元素
     */
    fun insertMovedItem(viewPosition: Int,parentViewPos:Int,insertOption:Boolean, newItem:EonEditerItem){
        // Inserts before the row at viewPosition or after it; either way, the row left at
        // viewPosition has the sibling level used below.
        list[viewPosition].also {
            // 是否是前插
            if (insertOption){
                list.add(viewPosition,newItem)
            }else{
                list.add(viewPosition + 1,newItem)
            }
        }
        // 重新获取子元素
        val childs = ArrayList<EonEditerItem>()
        // Rebuilds the parent's children from the rows between the parent and the next shallower
        // row, keeping only rows at sibling level. This makes childList match the new on-screen
        // order.
        for (i in parentViewPos + 1 until list.size){
            val view = list[i]
            if (view.level == list[viewPosition].level) childs.add(view)
            else if (view.level < list[viewPosition].level) break
        }
        // 赋值父元素子元素
        list[parentViewPos].child = childs
        notifyDataChanged()
    }

    fun flattenItems(item:EonEditerItem,level: Int):ArrayList<DataItem>{

        // Flattens all descendants into DataItem rows. Each name gets two dashes per level and
        // then >, so a child at level 2 named 颜色 becomes ---->颜色 and one at level 0 becomes >名称.
        val itemList = ArrayList<DataItem>()
        var revel = ""
        for(i in 0 until level) revel += "--"
        val levelText = "$revel>"
        item.childList.forEach {

            val dataItem = DataItem()
            dataItem.name = levelText + it.name
            dataItem.value = it.value

            itemList.add(dataItem)
            if (it.child != null){
                itemList.addAll(flattenItems(it, level + 1))
            }
        }
        return itemList
    }

    /**
     * Reverses flattenItems. It consumes results from the front and takes the depth from the
     * length of the text before > divided by 2, so -->x is level 1.
     */
    fun buildItems(level:Int, results: MutableList<DataItem>):ArrayList<EonEditerItem>{

        val items = ArrayList<EonEditerItem>()
        while(results.size > 0){
            val data = results[0]
            results.removeAt(0)
            val nameLevel = StrUtils.leftOf(data.name, ">")?:""
            val curLevel = nameLevel.length / 2
            val name = StrUtils.rightOf(data.name, ">")?:data.name
            // A row at the current level becomes a new item. A row one deeper starts a run of
            // following rows deeper than the last item, and that run is built recursively as its
            // children; rows at any other depth are consumed and dropped.
            if (curLevel == level){
                val item = EonEditerItem()
                item.name = name
                item.value = data.value
                item.level = level
                items.add(item)
            }else if(curLevel == level+1){
                val parentItem = items[items.size - 1]
                val childs = ArrayList<DataItem>()
                childs.add(data)

                while (results.size > 0){
                    val childData = results[0]
                    val subLevel = StrUtils.leftOf(childData.name, ">")?:""
                    if (subLevel.length / 2 > parentItem.level){
                        childs.add(results[0])
                        results.removeAt(0)
                    }else break
                }
                parentItem.child = buildItems(parentItem.level + 1 , childs)
            }
        }
        return items
    }

    /**
     * 保存文件
     */
    override fun saveFile(){
        // The whole file is rewritten from the current model on every call.
        FileIOUtils.writeFileFromString(filePath, toString())
    }

    /**
     * 全部元素转文本
     */
    override fun toString(): String {

        // Only top-level rows are written, one per line. itemToText follows each childList, so
        // collapsed subtrees are saved too.
        val stringBuilder = StringBuilder()
        for (item in list){
            if (item.level == 0){
                stringBuilder.append(itemToText(item)).append("\n")
            }
        }
        return stringBuilder.toString()
    }
}
