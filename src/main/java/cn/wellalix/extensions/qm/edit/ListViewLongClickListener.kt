package cn.wellalix.extensions.qm.edit

import android.view.View
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import l.a.a.a.a
import p.b.c.f
import p.b.c.l_2

class ListViewLongClickListener(val editor: QmEditorMouView, val listView: EdListView) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        App.showDialog {
            p.a.j.l_2.r(it,2,
                App.getString(R.string.批量导入变量),
                f.j(editor.context)
            ){
                if(a.Q(it)) return@r
                // Each line is handled on its own. Keys matching no existing name are dropped, so
                // import never adds variables.
                val array = it.split("\n")
                array.forEach {line->
                    if(a.Q(line)) return@forEach
                    val key = l_2.d(line,"=") ?: ""
                    val value = l_2.f(line,"=") ?: ""
                    if(a.Q(key) || a.Q(value)) return@forEach
                    listView.list.forEach {
                        if(it.name == key){
                            it.value = value
                        }
                    }
                }
                // The list is redrawn once after all lines, not per match.
                listView.refresh()
            }
        }
        // Returning false leaves the long click unconsumed, so the view's click handling can still
        // run.
        return false
    }
}
