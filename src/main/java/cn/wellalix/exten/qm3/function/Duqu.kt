/*
 * A page for editing the arguments of a 读取(...) call as a list of fields, which hands the rebuilt
 * call text to the callback when the complete button is pressed. When the view is initialised, it
 * builds the field list. If functionCode is non-empty, it then parses that code with the Eon ANTLR
 * parser and fills fields from parameters whose names match. toString turns the list back into
 * call text, so it needs listView, which onInit creates.
 */
package cn.wellalix.exten.qm3.function

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.exten.qm3.EvUtilH
import cn.wellalix.exten.qm3.view.EonEditerItem
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import core.app.script.eon.parser.EonBaseVisitor
import core.app.script.eon.parser.EonParser
import core.app.script.eon.parser.EonTokenStream
import core.app.page.BasePage
import core.app.data.template.TemplateData
import app.ui.StringUtils as StrUtils
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream

class Duqu(functionCode:String,callback :(String)->Unit):BasePage(){

    var layoutRes:Int = R.layout.diapage_b

    override fun getLayoutId(): Int {
        return layoutRes
    }

    lateinit var listView:EdListView

    init {

        onInit = {
            listView = EdListView(ctx).apply {
                nAdapter?.setOnItemClickListener { adapter, view, position ->
                    when(position){
                        // Positions 7 and 8 are the PN起始 and PN递增 fields added below; clicking
                        // either opens an input dialog and stores the entered text as the field
                        // value.
                        7,8-> DiaUtils.input1(listView.items[position].name,listView.items[position].hint){ td0, _ ->
                            listView.getItem(position).value = td0
                            listView.refreshItem(position)
                        }
                        // Position 0 is the mode field: a small choice dialog opens at the touch
                        // point and the chosen mode name becomes the value.
                        0-> DiaUtils.redio_mini(listView.downX, UView.getY(view), {
                            listView.getItem(position).value = TemplateData.modeNames()[it]
                            listView.refreshItem(position)
                        }, TemplateData.modeNames())
                    }
                }
                // Text typed into a row is written straight back into the item at that position.
                nAdapter?.onValueChange = { v, p ->
                    listView.items[p].value = v
                }
                // The order of these adds fixes the positions the click handler relies on, so
                // reordering them breaks it; type 1 fields are written unquoted by toString, all
                // others quoted.
                add(EdListItem(0,"模式", TemplateData.modeNames()[1],""))
                add(EdListItem( 12,"地址"))
                add(EdListItem(12,"编码","","若提交解析编码不一，逗号隔开"))
                add(EdListItem(12,"UA","","内置可用 #PC #IOS"))
                add(EdListItem(12,"POST","","a=1&b=2 或者 @JSON"))
                add(EdListItem(12,"Cookie"))
                add(EdListItem(12,"协议头","","多条则换行隔开"))
                add(EdListItem(1,"PN起始"))
                add(EdListItem(1,"PN递增"))
                setView(this)
            }
            setTitle("读取")
            mView.findViewById<View>(R.id.btnComplete).visibility = View.VISIBLE
            mView.findViewById<View>(R.id.btnComplete).setOnClickListener {
                callback(toString())
                close()
            }
            listView.setBackgroundColor(App.helper.getColor(R.color.back))
            if(functionCode.isNotEmpty()){
                // Parsing only runs for non-empty code, so a new call starts with just the
                // defaults above.
                val eonparser = CommonTokenStream(EonTokenStream(ANTLRInputStream(functionCode)))
                val p = EonParser(eonparser);
                object : EonBaseVisitor<Any>(){
                    override fun visitRoot(ctx: EonParser.RootContext) =kotlin.run{
                        ctx.expr().forEach {
                            if(it.function() != null ){
                                val pa = ArrayList<EonEditerItem>()
                                it.function().getRuleContexts(EonParser.CanshuContext::class.java).forEach { ss->
                                    pa.add(EvUtilH.createPairItem(ss, 0))
                                }
                                // copy each parsed parameter into the list item of the same name
                                listView.list.forEach { dst->
                                    var i = 0
                                    // After a match the parameter is removed and i is not
                                    // advanced, so the element that slides into slot i is checked
                                    // next; with duplicate names the last one wins, and parameters
                                    // with no matching field are ignored.
                                    while(i < pa.size){
                                        if(pa[i].name == dst.name){
                                            dst.value = pa[i].value
                                            pa.removeAt(i)
                                            continue;
                                        }
                                        i++
                                    }
                                }
                                // One full refresh after all values are copied, rather than per
                                // item.
                                listView.refreshList()
                            }
                        }
                        ""
                    }
                }.visit(p.root())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Example: mode "A", 地址 "abc", PN起始 "1", everything else empty gives
     * 读取(模式="A",地址="abc",PN起始=1); quotes inside text values go through StrUtils.escape.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("读取(")
        listView.list.forEach {
            when(it.type){
                // numeric items are left out while their value is 0
                1-> if( StrUtils.toInt(it.value) != 0 ) sb.append(it.name).append("=").append(it.value).append(",")
                else->if( it.value.isNotEmpty() ) sb.append(it.name).append("=\"").append(StrUtils.escape(it.value,"\"")).append("\",")
            }
        }
        // Removes the comma after the last field; with no fields written the result is 读取().
        if(sb.endsWith(",")){
            sb.delete(sb.length-1,sb.length)
        }
        sb.append(")")
        return sb.toString()
    }

}
