/*
 * Long-pressing opens a bulk-import dialog that receives the clipboard text as its initial
 * content. Each line of the form name=value updates the value of every existing variable whose
 * name matches. Lines with an empty name or value are skipped, and no new variables are created.
 * The list is redrawn once, after all lines are applied.
 */
package cn.wellalix.exten.qm.edit

import android.view.View
import app.fileselect.InputDialog
import app.ui.AppUtils2
import app.ui.substringAfter
import app.ui.substringBefore
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import org.apache.commons.lang3.StringUtils

class VarLongClickListener(private val view:QmEditorMouView) : View.OnLongClickListener{
    override fun onLongClick(v: View?): Boolean {
        App.runOnCurrentActivity { activity ->
            InputDialog.show(
                activity,
                2,
                App.getStringRes(R.string.批量导入变量),
                AppUtils2.getClipboardText(view.context)
            ){
                if (StringUtils.isEmpty(it))return@show

                val lines = it.split("\n")
                lines.forEach {line->
                    if (StringUtils.isEmpty(line))return@forEach
                    val sign = line.substringBefore("=")?:""
                    val value = line.substringAfter("=")?:""
                    if (StringUtils.isEmpty(sign) || StringUtils.isEmpty(value))return@forEach
                    view.getVarInterfaceList().list.forEach {
                        // Matching uses name, not sign; when several lines share a name, the last
                        // one wins.
                        if (it.name ==sign){
                            it.value = value
                        }
                    }
                }
                view.getVarInterfaceList().refresh()
            }
        }
        return true
    }

}
