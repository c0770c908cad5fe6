/*
 * Fills the given ListView with one item for each stored UaSql record, using the record's id, name
 * and value.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.sql.UaSql
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import org.litepal.LitePal

class VueSetupUaLoadAll(private val list: ListView):()->Unit{
    override fun invoke() {
        LitePal.findAll(UaSql::class.java).forEach {
            val item = ListItem(it.id.toInt(),it.name).apply {
                msg = it.value
            }
            list.addItem(item)
        }
    }

}
