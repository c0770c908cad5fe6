/*
 * Shows every WeizhiRecoredSql record as a checkable row in a sheet dialog and writes each check
 * change back to that record's "can" column. On each resume it builds a new list, wires the check
 * callback, loads the records off the calling thread, then sets the title and content.
 */
package cn.wellalix.dialog

import android.content.ContentValues
import app.dlna.ui.BaseSheetDialog
import app.ui.substringAfter
import cn.wellalix.config.App
import cn.wellalix.config.sql.WeizhiRecoredSql
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import org.litepal.LitePal

class Dia位置权限管理: BaseSheetDialog(){
    init {
        // This runs on every resume, so each resume builds a new ListView and reloads all records.
        resumeCallback = {
            val view = ListView(ctx)
            view.setup(R.layout.item_swipe, 1)
            view.nAdapter?.onItemChecked =
                {
                    checked: Boolean, pos: Int ->
                    view.getItem(pos)?.let {
                        val values = ContentValues()
                        values.put("can", checked)
                        // The item id is the record id, so the update changes only that record; a
                        // null item writes nothing.
                        LitePal.update(WeizhiRecoredSql::class.java, values, it.id.toLong())
                    }
                }
            App.runOnSingleThread {
                val list = LitePal.findAll(WeizhiRecoredSql::class.java)
                for (i in list){
                    val item = ListItem()
                    item.id = i.id.toInt()
                    var name = i.name
                    // Shorten the label: URLs keep 10 chars after the scheme, other names 5
                    if (name.startsWith("http")){
                        name = name.substringAfter("://") ?: name
                        if (name.length>10){
                            name = name.substring(0,10)
                        }
                    }else{
                        if (name.length>5){
                            name = name.substring(0,5)
                        }
                    }
                    // An item starts checked exactly when the record's "can" is true.
                    item.name = name + " [" + i.domain +"]"
                    item.selected = i.can
                    view.addItem(item)
                }
            }
            setName(App.getStringRes(R.string.位置权限管理))
            setContent(view)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
