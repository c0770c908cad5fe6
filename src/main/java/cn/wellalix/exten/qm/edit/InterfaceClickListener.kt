/*
 * Opens a named input dialog for the tapped row of an EdListView, titled with the row's name and
 * prefilled with its value; on confirm it stores the new value and redraws only that row through
 * refreshItem.
 */
package cn.wellalix.exten.qm.edit

import android.view.View
import app.fileselect.InputDialog
import cn.wellalix.config.App
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class InterfaceClickListener(
    private val listView: EdListView
): BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        App.runOnCurrentActivity {
            InputDialog.showNamed(it,listView.getItem(position).name,listView.getItem(position).value,{
                listView.getItem(position).value = it
                listView.refreshItem(position)
            })
        }
    }
}
