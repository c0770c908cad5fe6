/*
 * On a long press, opens a multi-line input dialog prefilled with the text from ClipUtils.getText,
 * then treats each non-empty line as one variable assignment. It applies each assignment to the
 * matching entries of the editor's variable list and redraws that list once all lines are
 * processed.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View

import cn.wellalix.utils.DiaUtils as Dialogs
import app.ui.AppUtils2 as ClipUtils
import app.ui.StringUtils as StrUtils
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import app.ui.AppUtils2 as TextChecks
import cn.wellalix.exten.qm.edit.QmEditorMouView

/**
 * var 区域长按按钮，批量导入变量
 */
class ImportVarsLongClickListener(
    private val editorView: QmEditorMouView): View.OnLongClickListener{


    override fun onLongClick(view: View?): Boolean {
        App.withActivity {
            Dialogs.input(it,2,App.getString(R.string.批量导入变量), ClipUtils.getText(editorView.context)) { text ->
                if ( TextChecks.isEmpty(text))return@input
                // 每行一个 变量名=值
                for ( item in text.split("\n")){
                    if ( TextChecks.isEmpty(item))continue
                    // The name and value are taken from either side of "="; a null from either
                    // becomes empty, and the check below then skips the line.
                    val name = StrUtils.left(item, "=")?:""
                    val value = StrUtils.right(item, "=")?:""
                    if ( TextChecks.isEmpty(name) || TextChecks.isEmpty(value))continue
                    // map is used only for its side effect: every variable whose name matches gets
                    // the value, so duplicate names are all updated, and a later line for the same
                    // name overwrites an earlier one.
                    editorView.getVarInterfaceList().list
                        .map {
                            if ( it.name == name){
                                it.setValue(value)
                            }
                        }
                }
                // Refreshing once after the loop shows all imported values together.
                editorView.getVarInterfaceList().refreshList()
            }
        }
        // Returning true consumes the long press, so the view's click handling does not also run.
        return true
    }


}
