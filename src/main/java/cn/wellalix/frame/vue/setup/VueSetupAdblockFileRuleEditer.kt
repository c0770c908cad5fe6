/*
 * Edits the rule file of one ad-block subscription as a list of lines in a bottom sheet. On resume
 * the subscription record is found by id, its file is read and its lines are listed. Renames and
 * deletes touch only the list and set the modified flag. On dismissal a set flag causes the list
 * to be written back to the file and the matching filter to be reloaded.
 */
package cn.wellalix.frame.vue.setup

import app.ad.filter.AdFilterManager
import app.dlna.ui.BaseSheetDialog
import app.ui.FileUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import java.io.File
import java.io.FileInputStream
import app.ui.AppUtils2
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter

class VueSetupAdblockFileRuleEditer(val subscribeId: Int) : BaseSheetDialog() {

    /**
     * Set by any accepted rename or confirmed delete; the dismiss callback skips all file writing
     * while it is false.
     */
    var modified = false

    lateinit var listRule: IListView
    init {
        resumeCallback = resume@{
            listRule = IListView(ctx)
            listRule.inin(R.layout.item_tt)
            listRule.nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, view, position ->
                val item = listRule.getItem(position) ?: return@OnItemClickListener
                // The mini menu reports the chosen option's index: 0 is edit and 1 is delete, in
                // the order the labels are passed below.
                DiaUtils.redio_mini(listRule.nDownX, UView.getY(view), { i ->
                    if (i == 0) {
                        DiaUtils.textInput(App.string(R.string.edit), "", item.name ?: "") { s, _ ->
                            if (s.trim() != "" && s != item.name) {
                                item.name = s
                                modified = true
                                listRule.notifyItemAt(position)
                            }
                        }
                    } else if (i == 1) {
                        DiaUtils.text(App.string(R.string.tipsDelete)) {
                            if (it == 0) {
                                listRule.removeItem(position)
                                modified = true
                            }
                        }
                    }
                }, App.string(R.string.edit), App.string(R.string.delete))
            }
            val sql = LitePal.find(AdSubscribeSql::class.java, subscribeId.toLong())
            // With no record for this id there is no file name to read, so the sheet closes.
            if (sql == null) {
                dismiss()
                return@resume
            }
            // File access runs through runOnSingleThread2, and list changes are handed back
            // through runOnUi.
            App.runOnSingleThread2 {
                val path = AppInfo.adblockPath + sql.name
                var ru: String? = null
                var exists = false
                try {
                    exists = File(path).exists()
                } catch (e: Exception) {
                }
                if (exists) {
                    try {
                        ru = FileInputStream(File(path)).use { stream ->
                            val bytes = ByteArray(stream.available())
                            stream.read(bytes)
                            String(bytes, Charsets.UTF_8)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (ru != null) {
                    // skip empty lines and '!' comment lines
                    App.runOnUi {
                        // Blank lines and lines starting with '!' never reach the list, so saving
                        // does not write them back.
                        for (line in ru.split("\n")) {
                            if (!AppUtils2.isEmpty(line) && !line.startsWith("!")) {
                                listRule.addItem(IListItem(line))
                            }
                        }
                    }
                }
            }
            setName(sql.name)
            setContent(listRule)
        }
        dismissCallback = b@ {
            // Nothing is written unless a rename or delete happened.
            if(!modified)return@b
            App.runOnSingleThread2 {
                var f = AdFilterManager.findFileById(subscribeId)

                LitePal.find(AdSubscribeSql::class.java, subscribeId.toLong())?.let {
                    var path = AppInfo.adblockPath + it.name
                    var text = StringBuilder()
                    // Each remaining row is followed by a newline, so rows a and b become the text
                    // a, newline, b, newline.
                    for (item in listRule.list) {
                        text.append(item.name)
                        text.append("\n")
                    }
                    FileUtils.writeText(path, text.toString())
                    // The file is written even when no filter is found for the id; only a found
                    // filter is reloaded.
                    f?.reload()
                }
            }
        }
    }
}
