/*
 * Keeps a registry of view definitions, filled in the init block when the object is first used,
 * and turns those definitions or parsed Eon values into trees of EonEditerItem for an editor.
 * viewTypes groups view names into categories for the picker dialog. viewItems maps each view name
 * or alias to an EvItem that holds its attributes, data fields, events and child kind.
 * createViewItem looks a tag up in viewItems and builds grouped nodes through the recursive
 * createAttrItem, while createValueItem and createPairItem walk a parse tree instead. The two
 * dialog helpers hand the chosen name or the new item back through callbacks, not through return
 * values.
 */
package cn.wellalix.exten.qm3

import cn.wellalix.config.App
import cn.wellalix.exten.qm3.ev.EvAttr
import cn.wellalix.exten.qm3.ev.EvItem
import cn.wellalix.exten.qm3.view.EonEditerItem
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import eon.parser.EonParser.Param
import eon.parser.EonParser.Value
import app.ui.AppUtils2 as CommonUtils

object EvUtilH {


    /**
     * View tag to definition. Several tags point at the same EvItem instance (for example "滚动面板"
     * and "水平滚动面板"), so changing one entry changes its aliases too.
     */
    @JvmField
    val viewItems = hashMapOf<String,EvItem>()
    /**
     * Category name to the view tags listed under it in showViewTypeDialog. It is a HashMap, so
     * category order in the menu does not follow insertion order.
     */
    @JvmField
    val viewTypes = hashMapOf<String,ArrayList<String>>()

    /**
     * Builds one editor node per EvAttr and recurses into attr.child, so each level of nesting
     * adds one to level.
     */
    fun createAttrItem(attr: EvAttr,level:Int):EonEditerItem{
        val item = EonEditerItem()
        item.name = attr.name
        item.level = level
        item.type = attr.type
        item.bingEvattr = attr
        // A node is expandable if it is a LIST, has fixed children, or takes its children from a
        // zdy table named by childValueBindZdy (as "表项" in "列表" does with "样式"), even when no
        // child nodes are added here.
        if(attr.type == EvAttr.LIST || attr.child != null || attr.childValueBindZdy.length > 0){
            item.hasChild(true)
        }
        attr.child?.forEach {
            item.addChild(createAttrItem(it,level+1))
        }
        return item
    }
    /**
     * Maps one parsed value to a node and picks a type code from the first parse alternative that
     * is present: 2 string, 7 class, 8 array, 11 key or function reference, 5 E3 text, 9 tokenE, 3
     * int, 4 float, 1 boolean.
     */
    fun createValueItem(value: Value, level: Int):EonEditerItem{
        val item = EonEditerItem()
        item.level = level
        // The forcls form takes its type and value from its inner value, built at the same level,
        // then adds the class parameters as children one level deeper.
        if(value.forcls() != null){
            val forValue = createValueItem(value.forcls().value(),level)
            item.type = forValue.type
            item.value = forValue.value
            value.forcls().cls().canshu().forEach {
                item.addChild(createPairItem(it,level+1))
            }
        }else if(value.STR() != null){
            item.type = 2
            // Drops the surrounding quote characters and unescapes \" to a quote. For example
            // "a\"b" becomes a"b. A one-character token yields an empty string, because
            // substring(1, 0) would throw.
            val string:String = value.STR()!!.text.let {
                if(it.length == 1) return@let ""
                it.substring(1,it.length - 1)
                    .replace("\\\"","\"",false)
            }
            item.value = string
        }
        else if(value.cls() != null){
            item.type = 7
            item.hasChild(true)
            value.cls().canshu().forEach {
                item.addChild(createPairItem(it,level+1))
            }
        }else if(value.arr() != null){
            item.type = 8
            item.hasChild(true)
            value.arr().canshu().forEach {
                item.addChild(createValueItem(it.value(),level+1))
            }
        }else if(value.obj() != null){
            // When the object is neither a KEY nor a function, the item is returned early with no
            // type or value set.
            if(value.obj().KEY() != null){
                item.type = 11
                item.value = value.obj().KEY().text
            }else if(value.obj().function() != null){
                item.type = 11
                item.value = value.obj().function().text
            }else{
                return item
            }
        }else if(value.E3() != null){
            item.type = 5
            item.value = value.E3()!!.text
            // 去掉首尾各一个字符，为空时保留原值
            item.value = item.value.let { text ->
                val end = text.length - 2 + 1
                if(CommonUtils.isEmpty(text)) null
                else text.substring(1, if(end < 0 || end < 1 || end > text.length) text.length else end)
            } ?: item.value
        }else if(value.tokenE() != null){
            item.type = 9
            item.value = value.tokenE()!!.toString()
            // Cuts four characters from each end of the token's toString form. For a 12-character
            // form, characters 4 to 7 remain. This throws if the form is shorter than 8
            // characters.
            item.value = item.value.substring(4,item.value.length - 1 - 3)
        }
        else if(value.INT() != null){
            item.type = 3
            item.value = value.INT()!!.text
        }
        else if(value.FLOAT() != null){
            item.type = 4
            item.value = value.FLOAT()!!.text
        }
        else if(value.BOOLEAN() != null){
            item.type = 1
            item.value = value.BOOLEAN()!!.text
        }else{
            // Any other alternative leaves the node untyped and is only logged.
            App.helper.log("???",item.name,value.text)
        }
        return item
    }

    /**
     * 创建小数据绑定
     */
    fun createPairItem(value: Param,level: Int):EonEditerItem{
        // A parameter is a value with an optional KEY, and the key becomes the node name.
        // Parameters without a key keep the name that createValueItem left.
        val item = createValueItem(value.value(),level)
        if(value.KEY() != null){
            item.name = value.KEY().text
        }
        return item
    }

    /**
     * Returns a new list on every call, so views that append their own data fields to it do not
     * share one list.
     */
    fun createSourceAttrs():ArrayList<EvAttr>{
        return arrayListOf(
            EvAttr(5,"源",EvAttr.T)
        )
    }
    /**
     * 显示附加属性点击菜单
     */
    fun showLayoutDialog(downX:Float,downY:Float,callback: (EonEditerItem) -> Unit){
        // Menu labels are used both as item names and as the when keys below, so renaming one
        // label means changing both places.
        val names = listOf("宽度","高度","外边距","内边距","底色","权重")
        val listener:(Int)->Unit = {
            val diaUtils = DiaUtils
            val item = EonEditerItem()
            item.name = names[it]
            when(names[it]){
                "外边距","内边距" -> {
                    // Margin and padding take a comma-separated "left,top,right,bottom" string
                    // (type 2). A single number without a comma is stored as type 3.
                    diaUtils.input(names[it],"左,上,右,下") { td0, _ ->
                        item.type = 2
                        item.value = td0
                        if(td0.contains(",",true)){
                            item.type = 2
                        }else{
                            item.type = 3
                        }
                        callback(item)
                    }

                }
                "宽度","高度","权重" ->{
                    item.type = 3
                    // Width, height and weight are always numeric (type 3). Only the hint text
                    // depends on which one was chosen.
                    diaUtils.input(names[it],if(names[it] == "权重") "仅父面板为线性面板时可用" else "-1拉满，-2自适应"){ td0, _ ->
                        item.value = td0
                        callback(item)
                    }
                }
                "底色"->{
                    // The colour is stored as a hash colour string of type 2, starting from the
                    // colour R.color.bai. The callback runs only after a colour is picked.
                    App.helper.withActivity { d->
                        AppUtils.showColorDialog(d, App.helper.getColor(R.color.bai), false) { i->
                            item.value = CommonUtils.toColorHashString(i)
                            item.type = 2
                            callback(item)
                        }
                    }
                }
            }
        }
        // Nothing is returned. callback fires later, and only for a choice that was completed.
        DiaUtils.redio_mini(names, listener, downX, downY)
    }

    /**
     * 显示视图菜单点击
     */
    fun showViewTypeDialog(downX:Float,downY:Float, callback:(String)->Unit){
        // The key list is taken once, so the index from the first menu maps back to the same
        // category. A second menu at the same point then lists that category's tags, and callback
        // receives the chosen tag.
        val types = viewTypes.keys.toList()
        val listener:(Int)->Unit = {
            val vtype = types[it]
            val mous = viewTypes[vtype]!!
            DiaUtils.redio_mini(mous, { pos3 -> callback(mous[pos3]) }, downX, downY)
        }
        DiaUtils.redio_mini(types, listener, downX, downY)

    }

    /**
     * 多个键共用同一个空列表
     */
    fun createSharedMap(vararg values:String):HashMap<String,ArrayList<EvAttr>>{
        // Every key gets the same list instance, so adding an EvAttr under one key adds it under
        // all of them. The zdy tables use this to give several options the same field set.
        val map = hashMapOf<String,ArrayList<EvAttr>>()
        val value = arrayListOf<EvAttr>()
        values.forEach {
            map[it] = value
        }
        return map
    }
    /**
     * 创建视图的xon配置
     */
    fun createViewItem(viewTag:String, level:Int):EonEditerItem?{
        // An unknown tag shows a message and returns null, so callers must handle null.
        val ev0 = viewItems[viewTag] ?: run{
            DiaUtils.showMessage("未知的项目 - "+ viewTag)
            return null
        }
        val ev = EonEditerItem()
        ev.level = level
        ev.name = viewTag
        // Type codes mark the node roles: 101 view root, 104 attributes, 102 data, 103 events, 106
        // child views, 107 options. Group nodes sit at level+1 and their entries at level+2.
        ev.type = 101
        ev.bindEv = ev0
        //属性
        ev0.attrs?.let{
            val attrsGroup = EonEditerItem()
            attrsGroup.level = ev.level+1
            attrsGroup.name = "属性"
            attrsGroup.type = 104
            attrsGroup.hasChild(true)
            it.forEach {
                attrsGroup.addChild(createAttrItem(it,attrsGroup.level+1))
            }
            ev.addChild(attrsGroup)
        }
        //数据
        ev0.datas?.let{
            val dataGroup = EonEditerItem()
            dataGroup.level = ev.level+1
            dataGroup.name = "数据"
            dataGroup.type = 102
            dataGroup.hasChild(true)
            it.forEach {
                dataGroup.addChild(createAttrItem(it,dataGroup.level+1))
            }
            ev.addChild(dataGroup)
        }
        //事件
        ev0.events?.let{
            val eventGroup = EonEditerItem()
            eventGroup.level = ev.level+1
            eventGroup.name = "事件"
            eventGroup.type = 103
            eventGroup.hasChild(true)
            it.forEach {
                // Events are added as flat entries without recursing into their child attrs,
                // unlike attributes and data.
                val eventItem = EonEditerItem()
                eventItem.name = it.name
                eventItem.level = eventGroup.level+1
                eventItem.type = it.type
                eventItem.bingEvattr = it
                eventGroup.addChild(eventItem)
            }
            ev.addChild(eventGroup)
        }
        //选项
        if(ev0.childType != 0){
            val sGroup = EonEditerItem()
            sGroup.level = ev.level+1
            when(ev0.childType){
                1 -> {
                    sGroup.name = "子视图"
                    sGroup.type = 106
                }
                2 -> {
                    sGroup.name = "选项"
                    sGroup.type = 107
                }
            }
            sGroup.hasChild(true)
            ev.addChild(sGroup)
        }
        return ev
    }
    /**
     * Registers each category and view. Every tag listed in viewTypes needs a matching viewItems
     * entry, or createViewItem reports it unknown.
     */
    init {

        /**
         * 面板类
         */
        viewTypes["面板类"] = arrayListOf()
        viewTypes["面板类"]!!.add("线性面板")
        viewTypes["面板类"]!!.add("滑动面板")
        viewTypes["面板类"]!!.add("水平滚动面板")
        viewTypes["面板类"]!!.add("垂直滚动面板")


        viewItems["线性面板"] = EvItem().apply {
            addAttr(EvAttr.createImage("方向","方向"))
            childType = 1
            // The keys "垂直" and "水平" share one empty field list through createSharedMap.
            zdy["方向"] = createSharedMap("垂直","水平")
        }

        viewItems["水平滚动面板"] = EvItem().apply {
            this.childType = 1
        }
        viewItems["滚动面板"] = viewItems["水平滚动面板"]!!
        viewItems["垂直滚动面板"] = EvItem().apply {
            this.childType = 1
        }
        viewItems["滑动面板"] = EvItem().apply {
            this.zdy["方向"] = createSharedMap("垂直","水平")
            addAttr(EvAttr.createImage("方向","方向"))
            this.childType = 1
            // A LIST data field with one fixed child, "标题". createAttrItem turns it into an
            // expandable node with that child one level deeper.
            addData(EvAttr(5,"指示器项",EvAttr.LIST).apply {
                child = ArrayList()
                arrayOf("标题").forEach {
                    child!!.add(EvAttr(5,it,EvAttr.T))
                }
            })
        }
        viewItems["选项面板"] = EvItem().apply {
            this.childType = 2
            this.datas = arrayListOf()
        }
        // Both tags share one instance, so they stay identical.
        viewItems["垂直选项面板"] = viewItems["选项面板"]!!



        /**
         * 基本类
         */
        viewTypes["基本类"] = arrayListOf()
        viewTypes["基本类"]!!.add("图片框")
        viewTypes["基本类"]!!.add("文本框")
        viewTypes["基本类"]!!.add("输入框")

        viewItems["图片框"] = EvItem().apply {
            this.addAttr(EvAttr(3,"圆角"))
            this.datas = createSourceAttrs()
            this.datas.add(EvAttr(5,"图片",EvAttr.IMG))
            this.addEvent(EvAttr(5,"被点击"))
        }

        run {
            val vP = arrayListOf<EvAttr>()
            vP.add(EvAttr(3,"字体大小"))
            vP.add(EvAttr(2,"字体颜色"))
            vP.add(EvAttr.createImage("水平对齐","水平对齐"))
            vP.add(EvAttr.createImage("垂直对齐","垂直对齐"))

            val attr = arrayListOf<EvAttr>()

            viewItems["文本框"] = EvItem().apply {
                this.attrs = vP
                this.datas = createSourceAttrs()
                this.datas.add(EvAttr(5,"文本",EvAttr.T))
                this.addEvent(EvAttr(5,"被点击"))
                this.zdy["垂直对齐"] = createSharedMap("居中","局上","局下")
                this.zdy["水平对齐"] = createSharedMap("居中","局左","局右")
            }

            // The deep clone gives the edit box its own lists, so adding "提示" does not change
            // "文本框". "输入框" then aliases the clone.
            viewItems["编辑框"] = (CommonUtils.deepClone(viewItems["文本框"]!!) as EvItem).apply {
                this.datas.add(EvAttr(5,"提示",EvAttr.T))
            }
            viewItems["输入框"] = viewItems["编辑框"]!!
        }



        /**
         * 列表类
         */
        viewTypes["列表类"] = arrayListOf()
        viewItems["列表"] = EvItem().apply {
            val styleZdy = hashMapOf<String, ArrayList<EvAttr>>()
            val values = arrayListOf<EvAttr>()
            values.add(EvAttr(5,"标题",EvAttr.T))
            values.add(EvAttr(5,"地址",EvAttr.URL))
            values.add(EvAttr(5,"图片",EvAttr.IMG))
            values.add(EvAttr(5,"简介",EvAttr.T))
            // These styles start out sharing one list. The styles that need extra fields get their
            // own copy below, and the rest keep the shared instance.
            styleZdy["左图右文"] = values
            styleZdy["左图右文B"] = values
            styleZdy["左文右图"] = values
            styleZdy["小左文右图"] = values
            styleZdy["上图下文"] = values
            styleZdy["上文下图"] = values
            styleZdy["左图右文H"] = values
            styleZdy["上图下文2"] = values
            styleZdy["左图右文H"] = ArrayList()
            styleZdy["左图右文H"]!!.addAll(values)
            styleZdy["左图右文H"]!!.add(EvAttr(5,"作者",EvAttr.T))
            styleZdy["上图下文"] = ArrayList()
            styleZdy["上图下文"]!!.addAll(values)
            styleZdy["上图下文"]!!.add(EvAttr(5,"右上值",EvAttr.T))
            styleZdy["上图下文2"] = ArrayList()
            styleZdy["上图下文2"]!!.addAll(values)
            styleZdy["上图下文2"]!!.add(EvAttr(5,"图下值",EvAttr.T))
            styleZdy["上图下文2"]!!.add(EvAttr(5,"右上值",EvAttr.T))
            styleZdy["上图下文2"]!!.add(EvAttr(5,"左上值",EvAttr.T))
            styleZdy["上图下文2"]!!.add(EvAttr(5,"头像",EvAttr.IMG))
            // Index 3 of the copied base list is "简介" (标题 0, 地址 1, 图片 2, 简介 3), so this style has
            // only title, address and image.
            styleZdy["上图下文3"] = ArrayList()
            styleZdy["上图下文3"]!!.addAll(values)
            styleZdy["上图下文3"]!!.removeAt(3)

            /**
             * 标签
             */
            styleZdy["标签"] = ArrayList()
            styleZdy["标签"]!!.add(EvAttr(5,"标题",EvAttr.T))
            styleZdy["标签"]!!.add(EvAttr(5,"地址",EvAttr.URL))
            styleZdy["图集"] = ArrayList()
            styleZdy["图集"]!!.add(EvAttr(5,"图片",EvAttr.IMG))
            styleZdy["图集"]!!.add(EvAttr(5,"地址",EvAttr.URL))

            this.zdy["样式"] = styleZdy
            var rootDatas = createSourceAttrs()
            val keys = EvAttr(5,"表项",EvAttr.LIST)
            // The children of "表项" are chosen from zdy["样式"] by style name instead of being fixed
            // in child.
            keys.childValueBindZdy = "样式"
            rootDatas.add(keys)
            rootDatas.add(EvAttr(5,"上页"))
            rootDatas.add(EvAttr(5,"下页"))
            rootDatas.add(EvAttr(5,"尾页"))
            this.datas = rootDatas
            val attrs = arrayListOf<EvAttr>()
            attrs.add(EvAttr(2,"筛选"))
            attrs.add(EvAttr.createImage("样式","样式"))
            attrs.add(EvAttr(3,"列数"))
            attrs.add(EvAttr(3,"图宽"))
            attrs.add(EvAttr(3,"图高"))
            attrs.add(EvAttr(1,"瀑布流"))
            attrs.add(EvAttr(1,"数据倒序"))
            attrs.add(EvAttr(1,"分页按钮模式"))
            this.attrs = attrs
            this.events = arrayListOf(
                EvAttr(5,"表项被点击")
            )
        }
        viewTypes["列表类"]!!.add("列表")

        val item3 = EvItem().apply {
            val zdy = hashMapOf<String,ArrayList<EvAttr>>()
            val list = arrayListOf<EvAttr>()
            // All four slideshow styles share one empty list, so none of them adds extra fields.
            zdy["默认"] = list
            zdy["三图"] = list
            zdy["默认无指示"] = list
            zdy["三图无指示"] = list
            addAttr(EvAttr.createImage("样式","样式"))
            this.zdy["样式"] = zdy
            this.datas = createSourceAttrs()
            this.datas.add(
                EvAttr(5,"表项",EvAttr.LIST).apply {
                    child = ArrayList()
                    child!!.add(EvAttr(5,"标题",EvAttr.T))
                    child!!.add(EvAttr(5,"地址",EvAttr.T))
                    child!!.add(EvAttr(5,"图片",EvAttr.T))
                }
            )
            this.addEvent(EvAttr(5,"项目被点击"))
        }
        viewItems["幻灯片"] = item3




        viewTypes["列表类"]!!.add("幻灯片")


        /**
         * 独立页面
         */
        viewTypes["独立页面"] = arrayListOf()

        viewItems["视频播放页"] = EvItem().apply {
            addAttr(EvAttr(1,"无需嗅探"))
            addAttr(EvAttr(2,"嗅探协议头"))
            addAttr(EvAttr(2,"嗅探注入脚本"))
            addAttr(EvAttr(2,"真实地址匹配","正则表达式"))
            // Nested lists: each "源项" has a title and its own "表项" list of title and URL entries.
            // createAttrItem expands this to three levels below the data group.
            val sourceItem = EvAttr(5,"源项",EvAttr.LIST)
            sourceItem.child = ArrayList()
            sourceItem.child!!.add(EvAttr(5,"标题",EvAttr.T))
            val listItem = EvAttr(5,"表项",EvAttr.LIST)
            listItem.child = ArrayList()
            listItem.child!!.add(EvAttr(5,"标题",EvAttr.T))
            listItem.child!!.add(EvAttr(5,"地址",EvAttr.URL))
            sourceItem.child!!.add(listItem)
            addData(sourceItem)
            addData(EvAttr(5,"简介"))
        }
        viewTypes["独立页面"]!!.add("视频播放页")

        // Five flat entries and no events. childType keeps its default, so no child group is
        // added.
        viewItems["H5页"] = EvItem().apply {
            addAttr(EvAttr(2,"head"))
            addAttr(EvAttr(2,"body"))
            addData(EvAttr(5,"正文",EvAttr.T))
            addData(EvAttr(5,"上页",EvAttr.T))
            addData(EvAttr(5,"下页",EvAttr.T))
        }
        viewTypes["独立页面"]!!.add("H5页")
    }
}
