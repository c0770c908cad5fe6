/*
 * Shows the saved user-agent entries (UaSql rows) in a list dialog and lets the user add, edit and
 * delete them. The work happens in the create-complete callback. It builds the list, makes row
 * clicks open an edit/delete menu and makes the add button open an input dialog. Last, it loads
 * the saved rows inside App.thread. Each list item's id is its UaSql row id, which is how edits
 * and deletes reach the matching database row.
 */
package cn.wellalix.dialog

import android.view.View
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.sql.UaSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.utils.J
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import org.litepal.LitePal

class UaManagerDialog: DiaPage3() {

    init {
        this.setOnCreateCompleteEvent {

            val view = IListView(ctx)
            view.inin( R.layout.item_i2 )
            view.setEmptyCon(  App.getString(R.string.content2null) )
            view.nAdapter?.fromHtml = false
            // The menu pops up at the last touch x (nDownX) and at the clicked row's y. Its p2 is
            // the index of the chosen label, in the order the labels are passed at the end, so 0
            // is edit and 1 is delete.
            view.nAdapter?.setOnItemClickListener { adapter, v, position ->
                DiaUtils.redio_mini(
                    view.nDownX,
                    UView.getY(v),
                    { p2 ->
                        view.get(position)?.apply {
                            // 修改
                            if( p2 == 0 ){
                                // Prefills both fields with the item's current name and msg, where
                                // msg carries the stored value.
                                DiaUtils.input(
                                    App.getString(R.string.edit),
                                    "name",
                                    "value",
                                    name,
                                    msg,
                                    App.getString(R.string.edit),
                                    App.getString(R.string.cancel),
                                    1
                                ){ td0, td1 ->
                                    if( J.empty2(td0) || J.empty2(td1) ){
                                        App.echo(App.getString(R.string.tips_value_not_null))
                                        // Leaves both the list and the database untouched when
                                        // either field is empty.
                                        return@input
                                    }
                                    name = td0
                                    msg = td1
                                    // Redraws only this row after its name and msg have been
                                    // changed in memory.
                                    view.re(position)
                                    // Looks up the row by the item id; if no row is found, the
                                    // list shows the new text but nothing is saved.
                                    LitePal.find(UaSql::class.java, id.toLong() )?.apply {
                                        name = td0
                                        value = td1
                                        save()
                                    }
                                }
                            }
                            // 删除
                            if( p2 == 1 ){
                                DiaUtils.text2(
                                    App.getString(R.string.tips_delete)
                                ){
                                    // Only option 0 of the confirmation deletes. The row goes from
                                    // the database first, then from the list.
                                    if( it == 0 ){
                                        LitePal.delete(UaSql::class.java, id.toLong() )
                                        view.delItem(position)
                                    }
                                }

                            }
                        }
                    },
                    App.getString(R.string.edit),
                    App.getString(R.string.delete)
                )
            }
            addButton.visibility = View.VISIBLE
            addButton.setOnClickListener {
                DiaUtils.input(App.getString(R.string.edit),
                    "name",
                    "value",
                    "",
                    "",
                    App.getString(R.string.tianjia),
                    App.getString(R.string.cancel),
                    1
                ){ td0, td1 ->
                    if( J.empty2(td0) || J.empty2(td1) ){
                        App.echo(App.getString(R.string.tips_value_not_null))
                        return@input
                    }
                    // save() must run before the item is built, because LitePal assigns the id
                    // during save and the list item needs that id to address this row later.
                    UaSql(td0,td1).apply {
                        save()
                        view.add(IListItem(id.toInt(), name, value))
                    }
                }
            }
            setView( view )
            setName( App.getString(R.string.setup_uamanager) )

            // 载入已保存的 UA
            App.thread {
                // Each stored row becomes an item whose id is the row id, so later edits and
                // deletes can find it again.
                LitePal.findAll(UaSql::class.java).forEach {
                    view.add(IListItem(it.id.toInt(), it.name, it.value))
                }
            }
        }
    }
}
