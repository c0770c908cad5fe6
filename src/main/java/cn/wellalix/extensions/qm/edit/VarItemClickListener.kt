package cn.wellalix.extensions.qm.edit

import android.view.View
import cn.wellalix.config.App
import p.a.j.l_2
import q.e.a.c.a.d
import q.e.a.c.a.h

class VarItemClickListener(val editor: QmEditorMouView): d.c {
    override fun a(adapter: d<Any, h>, view: View, pos: Int) {
        App.showDialog {
            l_2.s(it,editor.listView.get(pos).name,editor.listView.get(pos).value){
                // Only the value is replaced. The name stays, and only row pos is redrawn.
                editor.listView.get(pos).value = it
                editor.listView.refreshItem(pos)
            }
        }
    }
}
