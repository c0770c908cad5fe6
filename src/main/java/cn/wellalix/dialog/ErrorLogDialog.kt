/*
 * Lists StateEntry records in a bottom sheet, one row per entry labelled with its time formatted
 * as HH:mm:ss. The entries are copied when the dialog is constructed, so later changes to the
 * caller's list are not shown. Rows are built only when resumeCallback runs.
 */
package cn.wellalix.dialog

import android.view.View
import app.dlna.ui.BaseSheetDialog
import app.net.state.StateEntry
import app.ui.AppUtils2 as UI
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import java.util.concurrent.CopyOnWriteArrayList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ErrorLogDialog(ls:List<StateEntry>): BaseSheetDialog() {

    init {
        val list = CopyOnWriteArrayList<StateEntry>();
        list.addAll(ls)
        resumeCallback = {
            val view = cn.wellalix.widget.listview.ListView(ctx)
            view.setBackgroundColor(App.getColor(R.color.back2))
            view.initLayout(R.layout.item_log)

            view.nAdapter!!.onItemClickListener = object :
                BaseQuickAdapter.OnItemClickListener {
                // Rebuilds the detail text from the row: name, then message, then the target code
                // after a dashed separator. A position with no item is ignored.
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, itemView: View, i: Int) {
                    val listItem: ListItem? =
                        view.getItem(i)
                    if (listItem == null) return
                    DiaUtils.showMessage(
                        StringBuilder(listItem.msg)
                            .append("\n\n")
                            .append(listItem.url)
                            .append("\n\n----\n\n")
                            .append(listItem.t).toString()
                    )

                }
            }

            this.setName("测试结果")
            this.setContent(view)

            try {

                // Each entry is converted on its own, so a failing one is printed and the rest
                // still appear. name is stored in msg, message in url and targetCode in t, the
                // slots the click handler reads back.
                list.forEach{
                    try {
                        val item = ListItem()
                        item.name = StringBuilder()
                            .append(
                                UI.getT(
                                    it.timestamp,
                                    "HH:mm:ss",
                                    false
                                )
                            )
                            .append("：").toString()
                        item.msg = it.name
                        item.t = it.targetCode
                        item.url = it.message
                        view.addItem(item)
                        // A refresh is queued on the UI thread after every added row.
                        ctx.runOnUiThread {
                            view.refreshAdapter()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

}
