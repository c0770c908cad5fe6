/*
 * Handles the choice made when an imported module's name is already taken. Option 0 overwrites the
 * existing module and opens it, and option 1 asks for a new name and retries the import.
 */
package cn.wellalix.page.qm

import cn.wellalix.config.App
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R

/**
 * 导入mou时选中覆盖或重命名后的监听
 */
class ImportMouCallback(
    private val editorPage: QmEditorPage,
    private val mou: QmouItem
): Function1<Int, Unit>{
    override fun invoke(bt: Int) {
        when(bt){
            0-> {
                //是否有同名mou,若有覆盖，并删除源mou
                editorPage.editorListener.setSelected(null)
                // setSelected(null) has already saved and detached the open view, so its later
                // write-back cannot overwrite the module stored here.
                editorPage.editorListener.putItem(mou.sign, mou)
                editorPage.editorListener.setSelected(mou.sign)
            }
            1-> {
                //重新命名
                DiaUtils.showSimpleInput(
                    App.getStringRes(R.string.rename),
                    App.getStringRes(R.string.name)) { td0,td1 ->
                    mou.sign = td0
                    // The renamed item goes back through importMou rather than being stored
                    // directly.
                    QmEditorPage.importMou(editorPage, mou)
                }
            }
        }
    }
}
