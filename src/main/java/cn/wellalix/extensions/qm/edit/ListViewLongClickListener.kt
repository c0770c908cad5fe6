/*
 * A long press opens an input dialog prefilled with the clipboard text. On confirm, existing list
 * entries are updated from lines of the form key=value. Keys are matched against item names.
 * Unmatched keys are ignored and no new items are created, and the list is refreshed once at the
 * end.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import org.apache.commons.lang3.StringUtils
import app.ui.AppUtils2
import app.util.text.StringHelper
import cn.wellalix.utils.DiaUtils
import cn.wellalix.exten.qm.edit.QmEditorMouView

class ListViewLongClickListener(val editor: QmEditorMouView, val listView: EdListView) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        App.showDialog {
            DiaUtils.input(it,2,
                App.getString(R.string.批量导入变量),
                AppUtils2.getClipboardText(editor.context)
            ){
                // Empty input does nothing and leaves the list untouched.
                if(StringUtils.isEmpty(it)) return@input
                val array = it.split("\n")
                array.forEach {line->
                    if(StringUtils.isEmpty(line)) return@forEach
                    // Null results from the split helpers become empty strings, so the check below
                    // skips a line with no usable key or value.
                    val key = StringHelper.before(line,"=") ?: ""
                    val value = StringHelper.after(line,"=") ?: ""
                    if(StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) return@forEach
                    // Every item whose name equals the key gets the value, so duplicate names are
                    // all updated. A later line with the same key overwrites an earlier one.
                    listView.list.forEach {
                        if(it.name == key){
                            it.value = value
                        }
                    }
                }
                // Refreshing once after all lines avoids redrawing per matched item.
                listView.refresh()
            }
        }
        // Returning true consumes the long click, so the button's click action does not also run.
        return true
    }
}
