/*
 * Fills an AdblockDisableRuleManagerDialog with a deletable list of ad-block disable rules when
 * invoked. The rules load on thread2 and the list refreshes on the UI thread; deleting asks for
 * confirmation, then removes the rule from AdManager and its row.
 */
package cn.wellalix.dialog

import android.view.View
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ad.AdManager
import cn.wellalix.utils.ad.AdReg
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView

internal class AdblockDisableRuleManagerInit(private val dialog: AdblockDisableRuleManagerDialog) :
    Function0<Unit> {
    override fun invoke() {
        dialog.addButton.visibility=View.VISIBLE
        // The add button only shows a text message; it adds no rule.
        dialog.addButton.setOnClickListener {
            DiaUtils.text(App.getString(R.string.adblock_disableRuleAdd))
        }

        val view= IListView(dialog.ctx)
        view.inin(R.layout.item_tt_delete)
        view.nAdapter?.setOnItemClickListener { _, _, _ -> }
        view.nAdapter?.setOnItemChildClickListener { _, _, position ->
            DiaUtils.text2(App.getString(R.string.tips_delete)){
                // Option 0 confirms; a missing row at position does nothing.
                if(it==0){
                    val item= view.get(position)
                    item?:return@text2
                    AdManager.delDisableRule(item.obj as AdReg)
                    view.delItem(position)
                }
            }
        }
        dialog.setView(view)
        dialog.name=App.getString(R.string.adblock_disableRuleManager)
        App.thread2 {
            val list=AdManager.readDisableList()
            list.forEach {
                val item=IListItem()
                item.name=it.a
                // The AdReg kept in obj is what the delete handler casts back.
                item.obj=it
                item.button = dialog.getString(R.string.delete)
                view.add(item)
            }
            App.uiThread { view.re() }
        }
    }
}
