/*
 * Opens a named text dialog for the clicked variable, showing its name and current value, and
 * writes the edited value back to the same list item.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View
import cn.wellalix.config.App
import cn.nr19.u.view.list.list_ed.EdListView
import app.fileselect.InputDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class EditVarListener(val listView: EdListView) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        App.withActivity {
            InputDialog.showNamed(it,
                listView.getItem(
                    position
                ).name,
                listView.getItem(
                    position
                ).value) {
                listView.getItem(
                    position
                ).value = it
                // The value is changed in place on the item, so updateItem is called afterwards
                // for that row to show the new value.
                listView.updateItem(position)
            }
        }
    }
}
