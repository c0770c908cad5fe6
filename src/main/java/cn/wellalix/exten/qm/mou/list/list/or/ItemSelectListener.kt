package cn.wellalix.exten.qm.mou.list.list.or

import android.view.View
import cn.wellalix.widget.listview.ListView
import p.e.a.c.a.d_2

class ItemSelectListener(
    private val listView: ListView,
    private val clickListener : (() -> Unit)) :
    d_2.c {
    /**
     * Selects the row first, so the callback reads the new selection.
     */
    override fun a(adapter: d_2<*, *>?, view: View?, position: Int) {
        listView.setSelected(position)
        clickListener()
    }
}
