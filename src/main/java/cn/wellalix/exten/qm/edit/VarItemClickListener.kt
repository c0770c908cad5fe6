package cn.wellalix.exten.qm.edit

import android.view.View
import app.fileselect.InputDialog
import cn.wellalix.config.App
import p.e.a.c.a.d_2
import p.e.a.c.a.h

class VarItemClickListener(private val view:QmEditorMouView) : d_2.c{
    override fun a(
        adapter: d_2<Any, h>,
        v: View,
        position: Int
    ) {
        App.runOnCurrentActivity { activity ->
            InputDialog.showNamed(
                activity,
                view.getVarInterfaceList().getItem(position).name,
                view.getVarInterfaceList().getItem(position).value,
            ){
                // The item is looked up again by position when the dialog returns. Only its value
                // changes, and its name stays.
                view.getVarInterfaceList().getItem(position).value = it
                // Redraws just this row rather than the whole list.
                view.getVarInterfaceList().refreshItem(position)
            }
        }
    }
}
