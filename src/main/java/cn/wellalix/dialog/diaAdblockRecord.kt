/*
 * Shows a sheet of the ad-block rules that matched a page's resources, and lets the user delete a
 * rule. The caller fills resItems before the sheet resumes. The rows are built inside
 * App.runOnSingleThread2, which looks up each rule's subscription name through LitePal. Deleting a
 * rule removes it from the matching rule list of its file under that file's write lock and saves
 * the file. Custom rules are also stripped from the custom rule file. Then every row with the same
 * name is shown struck through.
 */
package cn.wellalix.dialog

import android.view.View
import app.ad.filter.AdFilterManager
import app.ad.filter.AdRuleParser
import app.dlna.ui.BaseSheetDialog
import cn.wellalix.config.App
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.utils.TextOptions
import cn.wellalix.utils.ad.AdReg
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.litepal.LitePal
import java.io.File
import kotlin.concurrent.withLock

class diaAdblockRecord:BaseSheetDialog(){
    lateinit var listView:ListView
    /**
     * Entries without an adReg are skipped when rows are built.
     */
    var resItems: List<WebResItem> = arrayListOf()

    init {
        resumeCallback = {
            listView = ListView(ctx)
            listView.setItemLayout(R.layout.item_ad_block_record)
            listView.nAdapter?.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                    val li = listView.getItem(position)?:return
                    val text = "${App.getStringRes(R.string.delete)} ${App.getStringRes(R.string.rule)}"
                    // The only option is confirm at index 0; cancel does nothing.
                    App.runOnCurrentActivity(TextOptions(null,
                        text,
                        App.getStringRes(R.string.confirm),
                        {index ->
                            when(index){
                                0 -> {
                                    // The cast relies on obj being set from adReg when the rows
                                    // are built.
                                    val reg = li.obj as AdReg
                                    val file = AdFilterManager.findFileById(reg.f)
                                    // If no rule file is found, nothing is deleted, but the row is
                                    // still marked as deleted below.
                                    if (file != null) {
                                        // 按规则类型从对应列表中移除并保存
                                        file.writeLock.withLock {
                                            // A w of 1, 2 or 3 picks the white, except or
                                            // white-except list; any other value picks the main
                                            // rule list.
                                            val targetList = when(reg.w){
                                                1 -> file.whiteRules
                                                2 -> file.exceptRules
                                                3 -> file.whiteExceptRules
                                                else -> file.rules
                                            }
                                            AdRuleParser.removeRule(targetList, reg)
                                            file.saveRules()
                                        }
                                        // 自定义规则还需从自定义规则文件中删除对应行
                                        if (reg.f == 0) {
                                            val f = File(AdFilterManager.customFilePath)
                                            val sb = StringBuilder()
                                            // Every line equal to the trimmed rule text is
                                            // dropped, duplicates included, and lines are compared
                                            // as they stand; the rest are rejoined with "\n" and
                                            // overwrite the file.
                                            com.blankj.utilcode.util.FileIOUtils.readFile2List(f, 0, Int.MAX_VALUE, null).forEach { line ->
                                                if (line != reg.a.trim()) {
                                                    sb.append(line).append("\n")
                                                }
                                            }
                                            com.blankj.utilcode.util.FileIOUtils.writeFileFromString(f, sb.toString(), false)
                                        }
                                    }

                                    li.b = true
                                    listView.list.forEach {
                                        // Other rows with the same name hold the same rule, so
                                        // they are marked too; the !== check skips the tapped row.
                                        if (it !== li && it.name == li.name){
                                            it.b = true
                                            it.name = "<del>${li.name}</del>"
                                        }
                                    }
                                    // The tapped row is renamed only after the loop, because the
                                    // loop compares against its unwrapped name.
                                    li.name = "<del>${li.name}</del>"

                                    listView.refreshAdapter()
                                }
                            }
                        },
                        App.getStringRes(R.string.cancel)
                    ))
                }
            }

            setContent(listView)
            setName(App.getStringRes(R.string.adblockreclord))

            App.runOnSingleThread2 {
                resItems.forEach {resl->
                    val li = ListItem()
                    if (resl.adReg == null){
                        return@forEach
                    }
                    li.obj = resl.adReg
                    li.name = if (resl.adReg!!.f == 0){
                        "<font color=\"#008500\">自定义规则</font>  "
                    } else{
                        // A rule whose subscription record is not found gets no row.
                        val asub = LitePal.find(AdSubscribeSql::class.java,resl.adReg!!.f.toLong())
                        ?: return@forEach
                        "<font color=\"#008500\">${asub.name}</font>  "
                    }
                    // A row name is the coloured source label followed by the rule text.
                    li.name = "${li.name} ${resl.adReg!!.a}"
                    // An empty URL means the rule hid a page element instead of blocking a
                    // request.
                    li.msg = if (resl.url != ""){
                        """<del>${resl.url}</del>"""
                    } else {
                        "页面元素屏蔽"
                    }
                    listView.addItem(li)
                }
                // The adapter is refreshed once, after all rows are added.
                listView.refreshAdapter()
            }
        }
    }
}
