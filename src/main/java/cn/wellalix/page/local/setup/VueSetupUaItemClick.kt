/*
 * Handles a tap on a list row by showing a small menu at the tap point with two choices, edit and
 * delete. Edit opens an input dialog filled in with the row's name and msg. If both fields are
 * non-empty, it updates the row in place, refreshes it, and writes the same values to the UaSql
 * record whose id matches the row id. Delete asks for confirmation, then removes that record by id
 * and the row at the tapped position.
 */
package cn.wellalix.page.local.setup

import android.view.View
import cn.nr19.utils.android.UView
import cn.wellalix.config.App
import cn.wellalix.config.sql.UaSql
import cn.wellalix.utils.InputListener
import cn.wellalix.utils.InputAction
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.TextOptions
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VueSetupUaItemClick(private val listView: ListView) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {

        val app = App
        // The menu is placed at the list's recorded touch-down x and the tapped view's y, so it
        // opens beside the finger.
        val x = listView.nDownX
        val y = UView.getY(view)

        app.showDialog(
            RadioMiniAction(arrayListOf(
                app.getString(R.string.edit),
                app.getString(R.string.delete)
            ), { btn ->
                // the item is looked up once an option has been chosen
                val item = listView.getItem(position)
                // If there is no row at that position, picking either option does nothing.
                if (item != null) {
                    when(btn){
                        0->{
                            app.showDialog(InputAction(
                                app.getString(R.string.edit),
                                "name",item.name,1,
                                "value",item.msg,
                                 null,null,
                                app.getString(R.string.edit),
                                app.getString(R.string.cancel),InputListener {
                                td0,td1->
                                    if(td0.isEmpty() || td1.isEmpty()) {
                                        app.toast(app.getString(R.string.tips_value_not_null))
                                    }else{

                                        item.name = td0
                                        item.msg = td1

                                        // The row is refreshed before the database write, so the
                                        // list shows the new text even when the lookup below finds
                                        // nothing.
                                        listView.refreshItem(position)
                                        // If no record has that id, the edit stays in the list
                                        // only and is not saved.
                                        LitePal.find(UaSql::class.java, item.id.toLong())?.let {
                                            it.name = td0
                                            it.value = td1
                                            it.save()
                                        }
                                    }
                                }
                            ))
                        }
                        1->{
                            app.showDialog(TextOptions(null,
                                app.getString(R.string.tips_delete),
                                app.getString(R.string.determine), {
                                // Only choice 0, the confirm button, deletes. Any other choice
                                // leaves both the record and the row in place.
                                if(it==0){
                                    LitePal.delete(UaSql::class.java,item.id.toLong())
                                    listView.removeItem(position)
                                }
                            },app.getString(R.string.cancel)))
                        }
                    }
                }

            }, null, 120, x, y)
        )
    }
}
