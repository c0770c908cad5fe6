// Plain stand-in for the Eon script engine, absent from the tree: a click on an option of a filter tab row selects
// it in that row, then calls back.
package core.eon.engine.lang.ui.list

import android.view.View
import cn.nr19.u.view.list.i.YListView
import com.chad.library.adapter.base.BaseQuickAdapter

class TabClickListener(private val tab: YListView, private val callback: () -> Unit) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        tab.setSelected(position)
        callback()
    }
}
