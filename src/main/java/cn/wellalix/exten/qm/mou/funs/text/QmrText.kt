/*
 * Edits the text tool's settings as list rows. Row 0 is a copy-button switch whose state is kept
 * as the string "true" or "false", and the editor also gets a content row keyed "t". onAttrChanged
 * reads "name=value" lines into row 0, and getKey writes it back as "copyBtn=0" or "copyBtn=1".
 */
package cn.wellalix.exten.qm.mou.funs.text

import android.content.Context
import app.list.ui.BaseListHelper
import app.list.ui.ListData
import app.list.ui.ListEditor
import app.config.holder.CountHolder
import app.ui.substringAfter
import app.ui.substringBefore
import app.ui.toInt
import cn.wellalix.config.item.OItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * 工具
 * 文本
 */
class QmrText(ctx: Context, event: ListEditor): BaseListHelper(ctx,event) {

    var attr = CountHolder()

    var listView = EdListView(ctx)
    init {
        // Switch rows store their state as text, so later reads compare strings, not booleans.
        listView.nAdapter?.onSwitchChanged = { isChecked,position->
            listView.itemList[position].value = isChecked.toString()
        }
        listView.add(EdListItem("copyBtn","复制按钮",true,2))
        event.bindView(listView)
        val data = ListData()
        data.title = "正文"
        data.desc = "t"
        data.items.add(EdListItem("t","正文"))
        event.setData(data)
    }

    override fun onAttrChanged(attr:String){
        val attrs = attr.split("\n")
        for(str in attrs){
            val name = str.substringBefore("=") ?: ""
            val value = str.substringAfter("=") ?: ""
            when(name){
                "copyBtn" -> {
                    // For example, "copyBtn=0" gives count 0, so row 0 becomes "false".
                    this.attr.count = value.toInt()
                    listView.setItemValue(0,if(this.attr.count == 0) "false" else "true")
                }
            }
        }
    }

    override fun getKey(): String {
        var str = ""
        // Any value except "false" (case ignored) counts as on, so "False" gives 0 and an empty
        // value gives 1.
        str += "copyBtn=${if(listView.getItem(0).value.equals("false",true)) "0" else "1"}"
        return str
    }

}
