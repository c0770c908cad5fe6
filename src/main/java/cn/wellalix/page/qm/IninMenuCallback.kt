/*
 * Handles a two-option menu on the main item's sign shown in the attribute list at position.
 * Option 0 copies the sign to the clipboard, and option 1 asks for confirmation before replacing
 * it with a freshly generated one.
 */
package cn.wellalix.page.qm

import app.ui.AppUtils2
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R

class IninMenuCallback(
    private val menu: QmEditorAttrClickListener,
    private val position: Int
): Function1<Int, Unit> {
    override fun invoke(bt: Int) {
        when(bt){
            0 ->{
                AppUtils2.copyToClipboard( App.getContext() , menu.editorPage.mainItem.sign )
                App.toastRes(R.string.tipsCopyComplete)
            }
            1 ->{
                DiaUtils.text(
                    App.getStringRes(R.string.tipsReMakeSign)
                ){bt ->
                    //重新md5 stamp 作为sign
                    if(bt== 0)
                        // The new sign is the MD5 of the current millisecond timestamp string, and
                        // mAttr's row at position is updated so the list shows it.
                        AppUtils2.md5( System.currentTimeMillis().toString() )
                            .let { sign ->
                                menu.editorPage.mainItem.sign = sign
                                menu.editorPage.mAttr.setValue( position , menu.editorPage.mainItem.sign )
                            }
                }

            }
        }
    }

}
