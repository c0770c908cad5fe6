/*
 * Wires the cancel and complete buttons in the dialog's root view. Complete first writes the
 * TextView's name to the catalog row if it changed, so that the entries written next receive the
 * final name. It then walks the ListView. Selected entries get that catalog name and a position.
 * Unselected entries with item.b set get the weifenlei catalog name. Finally the list reloads.
 */
package cn.wellalix.frame.vue

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.view.View
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.sql.QmCatalogSql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import org.litepal.LitePal

class RenameCatalogDialog(val list:VueQmList,val root:View,val catalogName : String,val ttName : TextView,val catalogId : Int,val listView:ListView):(Dialog,Activity)->Unit{
    override fun invoke(dia:Dialog,ctx:Activity) {

        root.findViewById<View>(R.id.btnCancel).setOnClickListener(DismissClickListener(dia))
        root.findViewById<View>(R.id.btnComplete).setOnClickListener {
            dia.dismiss()
            /**
             * 获取这个分类的 name
             */
            val newCatalogName: String = if(ttName.text.toString() !=catalogName){
                val values = ContentValues()
                values.put("name",ttName.text.toString())
                LitePal.update(QmCatalogSql::class.java,values,catalogId.toLong())
                ttName.text.toString()
            }else{
                catalogName
            }
            var position = 0
            listView.list.forEach { item ->
                if((item.b || item.isSelected)){
                    position++
                    val values = ContentValues()
                    if(item.isSelected){
                        ++position
                        values.put("position",position)
                        values.put("catalogName",newCatalogName)
                    }else{
                        values.put("catalogName",App.getStringRes(R.string.weifenlei))
                    }
                    LitePal.update(QmSql::class.java,values,item.id.toLong())
                }
            }
            // The reload shows the updated catalog names and positions once every row has been
            // written.
            list.reload()
        }

    }

}
