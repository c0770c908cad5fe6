/*
 * Handles the result of an install. For one specific type value with a non-empty callback, it
 * reloads the script list and asks whether to open the script. An empty callback shows an
 * install-failure message, and any other type goes to ExtendUtils.showCallbackTips.
 */
package cn.wellalix.frame.vue

import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.QmManager

class InstallCallback(val outer:InstallCodeInput):(String,String)->Unit {
    override fun invoke(type: String, callback: String) {
        if(type == "\u0444\u03a6") {
            if(callback != "") {
                val listener: ((Int)->Unit) = {
                    when (it) {
                        0 -> {
                            // Choice 0 opens the script's home using the callback string, then
                            // fires the list's open-page listener; other choices do nothing.
                            QmManager.openHome(callback)
                            outer.outer.parent.qmList.onOpenPageListener?.invoke()
                        }
                    }
                }
                DiaUtils.text("安装完毕，是否打开", listener)
                // Runs right after DiaUtils.text is called, outside the listener, so the list
                // reloads whatever the user chooses.
                outer.outer.parent.qmList.onReload()
            } else {
                DiaUtils.showMessage("安装失败，内容无法识别。\n\n（若为口令可尝试使用JSON重新导入）。")
            }
        } else
            ExtendUtils.showCallbackTips(type,callback)
    }

}
