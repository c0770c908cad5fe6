/*
 * Shows the lines of one ad-block subscription's rule file in a list, lets the user edit or delete
 * each line from a small popup menu, and writes the list back to the file when the sheet is
 * dismissed. The resume callback looks up the subscription row by id, reads the file on a
 * background thread and adds lines on the UI thread, or dismisses the sheet if no row exists.
 * Edits and deletes set dataChanged, and only then does the dismiss callback rebuild the file from
 * the list's items and reload the matching filter.
 */
package cn.wellalix.page.local.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import app.dlna.ui.BaseSheetDialog as BaseVue
import app.ad.filter.AdFilterManager as AdManager
import app.ui.FileUtils as UIO
import app.ui.AppUtils2 as TextCheck
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.File
import java.io.FileInputStream

/**
 * Editor for the rules of one ad-block subscription, whose file lives at AppInfo.adblockPath plus the
 * subscription name.
 */
class VueSetupAdblockFileRuleEditer( val subscribeId : Int ): BaseVue(){

    /**
     * Created in the resume callback; the dismiss callback rebuilds the file from this list's
     * items.
     */
    lateinit var listRule : IListView
    /**
     * 规则发生改变
     */
    var dataChanged = false;

    init {
        resumeCallback = {
            listRule = IListView(ctx)
            listRule.inin(R.layout.item_tt)
            listRule.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // If getItem yields null for the position, the click does nothing.
                    listRule.getItem(position) ?.also { item ->
                        val x = listRule.nDownX
                        // The popup is anchored at the touch x recorded by the list and the
                        // clicked view's y.
                        val y = UView.getY(view)
                        // Index 0 means edit and 1 means delete, matching the order of the labels
                        // passed to redio_mini below.
                        val listener : (Int) -> Unit = { i ->
                            if( i == 0 ){
                                DiaUtils.input(App.getString(R.string.edit) , "" , item.name ?: "" ,  { text, _ ->
                                    if( text.trim() != "" ){
                                        if( text != item.name ){
                                            item.name = text
                                            dataChanged = true
                                            listRule.re( position )
                                        }
                                    }
                                })
                            }
                            else if( i == 1 ){
                                val d = App.getString(R.string.tips_delete)
                                // Only choice 0 of the confirm dialog removes the row.
                                DiaUtils.text(d) { k ->
                                    if (k == 0) {
                                        listRule.removeItem(position)
                                        dataChanged = true
                                    }
                                }
                            }
                        }
                        val ss = arrayOf(   App.getString(R.string.edit)
                                            ,App.getString(R.string.delete))
                        DiaUtils.redio_mini(x , y , listener , ss)
                    }
                }
            }
            LitePal.find(AdSubscribeSql::class.java, subscribeId.toLong()) ?.also { sub ->
                // Load the rule file line by line, skipping empty lines and "!" comment lines
                App.execute {
                    // The same path is used again by the dismiss callback when saving.
                    val path = AppInfo.adblockPath + sub.name
                    var text : String? = null
                    var exists = false
                    try {
                        // Any error while checking leaves exists false, so nothing is loaded.
                        exists = File(path).exists()
                    } catch (e : Exception) {}
                    if( exists ){
                        try {
                            text = FileInputStream(File(path)).use { stream ->
                                val bytes = ByteArray(stream.available())
                                stream.read(bytes)
                                String(bytes, Charsets.UTF_8)
                            }
                        } catch (e : Exception) {
                            // A read failure leaves text null and the list empty.
                            e.printStackTrace()
                        }
                    }
                    if( text != null ){
                        text.split("\n")?.also { lines ->
                            App.runOnUi {
                                lines.forEach { line ->
                                    if(!TextCheck.isEmpty(line) && !line.startsWith("!") ){
                                        listRule.addItem(IListItem(line))
                                    }
                                }
                            }
                        }
                    }
                }
                // These run right after the load is queued, so the sheet appears before the lines
                // arrive.
                setName( sub.name )
                setContent(listRule)
            }?:dismiss()

        }

        dismissCallback = {
            if( dataChanged ){
                App.execute {
                    // reload runs only if a loaded filter matches this id; the file is saved
                    // either way.
                    val adr = AdManager.findFileById( subscribeId )
                    LitePal.find(AdSubscribeSql::class.java, subscribeId.toLong()) ?.also { sub ->
                        val code = StringBuilder()
                        // Each item is followed by "\n", so items "a" and "b" give "a\nb\n".
                        listRule.list.forEach {
                            code.append(it.name)
                            code.append("\n")
                        }
                        UIO.save(AppInfo.adblockPath + sub.name, code.toString())
                        adr?.reload()
                    }
                }
            }
        }
    }
}
