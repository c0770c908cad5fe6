/*
 * Long-pressing the view opens a text dialog prefilled with the clipboard text. Each line of the
 * confirmed text is applied to EdListView rows whose name matches, and the list is then refreshed.
 */
package cn.wellalix.exten.qm.edit

import android.view.View
import app.fileselect.InputDialog
import app.ui.AppUtils2 as ClipboardUtils
import app.util.text.StringHelper
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import org.apache.commons.lang3.StringUtils

class InterfaceViewLongClickListener(
    private val editorView: QmEditorMouView,
    private val listView: EdListView
): View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        App.runOnCurrentActivity {
            InputDialog.show(it,2, App.getStringRes(R.string.批量导入变量),ClipboardUtils.getClipboardText(editorView.context),{
                // Empty input changes nothing and skips the refresh.
                if (StringUtils.isEmpty(it)) return@show
                // each line is "name=value"
                it.split("\n").forEach { l: String ->
                    if (StringUtils.isEmpty(l)) return@forEach
                    val key = StringHelper.left(l, "=")?:""
                    val vs = StringHelper.right(l, "=")?:""
                    // Lines missing either part are skipped; for example, the line "ua=abc" sets
                    // the row named ua to abc.
                    if (StringUtils.isEmpty(key) || StringUtils.isEmpty(vs)) return@forEach
                    // Names with no matching row are ignored, and every row with that name is
                    // updated. A later line for the same name overwrites an earlier one.
                    for( item: EdListItem in listView.list) {
                        if( item.name == key) {
                            item.value = vs
                        }
                    }
                }
                listView.refresh()
            })
        }
        return true
    }

}
