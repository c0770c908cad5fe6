/*
 * Builds the rule editor inside an AdblockRuleManagerDialog. It fills a list from the rule file of
 * the subscription record whose id is dialog.ID, and each row can be renamed or deleted through a
 * two-option menu. If no record matches, the dialog is dismissed instead. Rows keep rules only as
 * names, and AdblockRuleManagerSave writes those names back to the same file.
 */
package cn.wellalix.dialog

import android.view.View
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.litepal.LitePal

class AdblockRuleManagerInit(val dialog: AdblockRuleManagerDialog):()->Unit {

    override fun invoke() {
        //初始化列表
        dialog.listRule = IListView(dialog.ctx)
        dialog.listRule.inin(R.layout.item_tt)

        dialog.listRule.nAdapter?.setOnItemClickListener{ bqa, view, i ->
            dialog.listRule.get(i)?.let { item ->
                DiaUtils.redio_mini(dialog.listRule.nDownX,UView.getY(view),{
                    // Index 0 is the first label passed below (edit) and 1 is the second (delete).
                    // A rename changes only the in-memory row until the list is saved.
                    when(it){
                        0->{
                            DiaUtils.input(App.getString(R.string.edit),"",item.name?:""){ text, _ ->
                                item.name = text
                            }
                        }
                        1->{
                            DiaUtils.text2(App.getString(R.string.tips_delete)){
                                dialog.listRule.del(i)
                            }
                        }
                    }
                },App.getString(R.string.edit),App.getString(R.string.delete))
            }
        }

        //根据id找到并赋值
        val sql = LitePal.find(AdSubscribeSql::class.java,dialog.ID.toLong())
        if(sql != null){
            //异步加载广告规则到列表
            App.thread2 {
                // The path is the adblock folder plus the record name, which is the same path the
                // saver writes to.
                val rulesFile = AppInfo.adblockPath + sql.name
                var f = UFile.getFile2String(rulesFile)
                if(f == null) return@thread2
                f?.let { ss ->
                    ss.split("\n").forEach {
                        if(!J.empty2(it)){
                            // Lines for which J.empty2 is true and lines starting with "!" never
                            // become rows, so saving drops them from the file.
                            if(!it.startsWith("!")){
                                val fi = IListItem(it)
                                dialog.listRule.add(fi)
                            }
                        }
                    }
                }
            }
            // This runs right after the load is handed to the background, so the list may show
            // before its rows arrive.
            dialog.setName(sql.name)
            dialog.setView(dialog.listRule)

        }else{
            dialog.dismiss()
        }
    }
}
