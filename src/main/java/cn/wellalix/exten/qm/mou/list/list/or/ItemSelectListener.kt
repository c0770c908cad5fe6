/*
 * Bridges an adapter item click to a ListView selection, then runs a no-argument callback.
 */
package cn.wellalix.exten.qm.mou.list.list.or

import android.view.View
import cn.wellalix.widget.listview.ListView
import com.chad.library.adapter.base.BaseQuickAdapter

class ItemSelectListener(
    private val listView: ListView,
    private val clickListener : (() -> Unit)) :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Selection is updated before the callback runs, so the callback can read the new choice.
        listView.setSelected(position)
        clickListener()
    }
}
