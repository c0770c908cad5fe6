/*
 * Handles taps on rows of the UaSql list. A small menu with edit and delete opens at the tap
 * point. Each choice asks again, through an input dialog or a confirm prompt, before it changes
 * both the ListView row and the stored UaSql record. Rows are matched to records by the item id,
 * which VueSetupUaAddClick and VueSetupUaLoadAll set from the record's id.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.sql.UaSql
import cn.wellalix.utils.InputDialog
import cn.wellalix.utils.InputListener
import cn.wellalix.utils.RedioMiniDialog
import cn.wellalix.utils.TextOptions
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VueSetupUaItemClick(private val listView: ListView):BaseQuickAdapter.OnItemClickListener{
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // The menu is placed at listView's nDownX across and at the tapped row's top edge down,
        // passed below as x and y.
        val clickX = listView.nDownX
        val clickY = view.y
        // The order of these labels fixes the indexes, so 0 selects edit and 1 selects delete in
        // the handler below.
        val items = arrayOf(App.getStringRes(R.string.edit), App.getStringRes(R.string.delete))
        val list = ArrayList<String>()
        for (s in items) list.add(s)

        App.runOnCurrentActivity(RedioMiniDialog(
            list,
            {
                // The item is looked up again when a choice is made, and if there is no item at
                // position any more the choice is dropped.
                val item = listView.getItem(position)
                if(item == null)return@RedioMiniDialog
                // 0 = edit, 1 = delete
                when(it){
                    0->{
                        App.runOnCurrentActivity(InputDialog(
                            App.getStringRes(R.string.edit)
                            ,"name"
                            , item.name
                            ,1,"value",item.msg
                            , null
                            , null
                            , confirm = App.getStringRes(R.string.edit)
                            , cancel = App.getStringRes(R.string.cancel)
                            , listener = InputListener{ v,vv->
                                if(org.apache.commons.lang3.StringUtils.isBlank(v) || org.apache.commons.lang3.StringUtils.isBlank(vv)){
                                    App.toast(App.getStringRes(R.string.tipsValueNotNull))
                                    return@InputListener
                                }
                                // The list row is updated before the record, so the visible text
                                // changes even when no record is found below.
                                item.name = v
                                item.msg = vv
                                listView.refreshItem(position)

                                // find returns null when no record has this id, and then only the
                                // list row changes.
                                LitePal.find(UaSql::class.java,item.id.toLong())?.apply {
                                    name = v
                                    value = vv
                                    save()
                                }
                            }
                        ))
                        return@RedioMiniDialog
                    }
                    1->{
                        App.runOnCurrentActivity(
                            TextOptions(
                                null
                                ,text = App.getStringRes(R.string.tipsDelete)
                                ,bt0 = App.getStringRes(R.string.confirm)
                                ,bt1 = App.getStringRes(R.string.cancel)
                                ,listener = {
                                    if(it==0) {
                                        // Only the confirm button, index 0, deletes: the record
                                        // goes first, then the row at the position captured when
                                        // the menu opened.
                                        LitePal.delete(UaSql::class.java,item.id.toLong())
                                        listView.removeItem(position)
                                    }
                                }
                            )
                        )
                    }
                }
            },
            null,
            width = 120,
            x = clickX,
            y = clickY
        ))
    }
}
