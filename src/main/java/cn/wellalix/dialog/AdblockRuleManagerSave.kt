/*
 * Writes the editor's rows back to the rule file of the subscription whose id is dialog.ID, then
 * calls import on that id's AdManager file. Nothing is written when no record exists.
 */
package cn.wellalix.dialog

import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.ad.AdManager
import cn.nr19.u.utils.UFile
import org.litepal.LitePal

class AdblockRuleManagerSave(val dialog: AdblockRuleManagerDialog):()->Unit {
    override fun invoke() {
        val adFile = AdManager.getAdFile(dialog.ID)
        val sql = LitePal.find(AdSubscribeSql::class.java,dialog.ID.toLong())
        //保存广告规则
        if(sql != null){
            //获取文件
            val rulesFile = AppInfo.adblockPath + sql.name
            //获取表达式
            var str = StringBuilder()
            dialog.listRule.list.forEach {
                // Each row ends with a newline: rows "a" and "b" give "a\nb\n", and an empty list
                // gives an empty file.
                str.append("${it.name}\n")
            }
            //保存文件
            UFile.writeStringFile(rulesFile,str.toString())
            //刷新规则
            adFile?.import()
        }
    }
}
