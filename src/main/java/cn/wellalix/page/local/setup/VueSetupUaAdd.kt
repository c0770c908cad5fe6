/*
 * Handles a click by opening an input dialog with an empty name field and an empty value field. If
 * either is empty, it only shows a toast. Otherwise it saves a new UaSql record and appends a
 * matching row to the list.
 */
package cn.wellalix.page.local.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.sql.UaSql
import cn.wellalix.utils.InputListener
import cn.wellalix.utils.InputAction
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R

class VueSetupUaAdd(private val listView: ListView):View.OnClickListener {

    override fun onClick(v: View) {

        val app = App

        app.showDialog(InputAction(
            app.getString(R.string.edit),
            app.getString(R.string.name),"",1,
            app.getString(R.string.value),"",null,null,
            app.getString(R.string.tianjia),app.getString(R.string.cancel),
            InputListener { td0,td1->
                if(td0.isEmpty() || td1.isEmpty()){
                    app.toast(app.getString(R.string.tips_value_not_null))
                }else{
                    // save() has to come first because LitePal sets sql.id on save, and that id
                    // becomes the row key that the edit and delete handlers use to find the record
                    // again.
                    val sql = UaSql(td0,td1)
                    sql.save()
                    // The value is stored in the row's msg field, which is the field the edit
                    // dialog reads back.
                    listView.addItem(ListItem(sql.id.toInt(),sql.name).also {
                        it.msg = sql.value
                    })
                }
            }
        ))
    }
}
