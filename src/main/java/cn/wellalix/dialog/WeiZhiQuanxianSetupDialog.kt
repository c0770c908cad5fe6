/*
 * Lists the stored location-permission records (WeizhiRecoredSql) with a switch on each row and
 * writes each toggle straight back to the database. The switch listener is attached before the
 * rows are loaded inside App.thread. Each item's id is its row id, which the listener uses to
 * update the matching row.
 */
package cn.wellalix.dialog

import android.content.ContentValues
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.sql.WeizhiRecoredSql
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import org.litepal.LitePal

class WeiZhiQuanxianSetupDialog : DiaPage3() {
    init {
        setOnCreateCompleteEvent {
            val v = ListView(ctx)
            v.inin(R.layout.item_swipe, 1)
            v.nAdapter?.setOnSwitchCheckedChangeListener { b, i ->
                val item = v.get(i)?:return@setOnSwitchCheckedChangeListener
                val cv = ContentValues().also {
                    // Only the can column is put, so the update leaves the row's other columns as
                    // they are.
                    it.put("can", b)
                }
                LitePal.update(WeizhiRecoredSql::class.java, cv, item.id.toLong() )
            }
            App.thread {
                val list = LitePal.findAll(WeizhiRecoredSql::class.java)
                for(l in list){
                    v.add(ListItem().apply {
                        id = l.id.toInt()
                        // Shows the name with the domain in brackets; for example, name Map and
                        // domain a.com read "Map [a.com]".
                        name = "${l.name} [${l.domain}]"
                        isSelected = l.can
                    })
                }
            }
            setName(App.getString(R.string.位置权限管理))
            setView(v)
        }
    }
}
