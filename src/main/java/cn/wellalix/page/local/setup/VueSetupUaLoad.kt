/*
 * Adds one list item for each stored UaSql record, taking its id and name, with value placed in
 * msg, matching the rows that the add handler creates.
 */
package cn.wellalix.page.local.setup

import cn.wellalix.config.sql.UaSql
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import org.litepal.LitePal

class VueSetupUaLoad(private val list:ListView) : () -> Unit {
    override fun invoke() {
        LitePal.findAll(UaSql::class.java).forEach {
            list.addItem(ListItem(it.id.toInt(),it.name).also {item->
                item.msg = it.value
            })
        }
    }
}
