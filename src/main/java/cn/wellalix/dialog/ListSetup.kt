/*
 * Builds the list view for the adblock record dialog and fills it inside App.thread2 from
 * dialog.nList, one item per entry that has a blockAdRule. Each item keeps the rule in obj, shows
 * a green source label plus the rule's a text as its name, and a struck-through URL as msg. Clicks
 * go to ItemClick, which is given this setup so it can reach the dialog.
 */
package cn.wellalix.dialog

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.sql.AdSubscribeSql
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import org.litepal.LitePal

class ListSetup(val dialog: AdblockRecordDialog):()->Unit{
    override fun invoke() {
        //item 布局
        //列表控件
        dialog.listView = IListView(dialog.ctx)

        dialog.listView.inin(R.layout.item_i_auto_height)

        // The safe call means no click listener is set when nAdapter is null.
        dialog.listView.nAdapter?.setOnItemClickListener(ItemClick(this))
        //item 点击事件

        dialog.view = dialog.listView

        dialog.name = App.getString(R.string.adblockreclord)

        App.thread2 {
            for(l in dialog.nList) {
                val item = IListItem()
                val r = l.blockAdRule?:continue

                item.obj = r
                if(r.f == 0){
                    item.name = "<font color=\"#008500\">自定义规则</font>  "
                }else{
                    // A nonzero f is looked up as an AdSubscribeSql row id; if no row is found,
                    // the entry is skipped and never shown.
                    val sql = LitePal.find(AdSubscribeSql::class.java,r.f.toLong())?:continue
                    item.name = "<font color=\"#008500\">${sql.name.toString()}</font>  "
                }
                item.name += " ${r.a}"
                if (l.url != ""){
                    item.msg = "<del>${l.url}</del>"
                }else {
                    item.msg = "页面元素屏蔽"
                }
                dialog.listView.add2(item)
            }
            // The list is refreshed once, after all items are added.
            dialog.listView.re()
        }
    }
}
