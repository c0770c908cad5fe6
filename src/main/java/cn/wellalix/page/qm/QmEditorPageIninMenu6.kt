package cn.wellalix.page.qm

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import p.e.a.c.a.d_2
import p.e.a.c.a.h

class QmEditorPageIninMenu6(private val editorPage: QmEditorPage) : d_2.c {
    override fun a(adapter: d_2<Any, h>, view: View, position: Int) {
        // Unnamed rows are ignored; the dialog is prefilled from findAttr, or empty, and its
        // result is stored in val under the row's name.
        editorPage.valList.getItemName(position)?.let { name ->
            DiaUtils.showTextDialog(name,App.getStringRes(R.string.value),editorPage.editorListener.findAttr(name) ?: ""){ td0,td1 ->
                editorPage.mainItem.`val`.put(name,td0!!)
            }
        }
    }
}
