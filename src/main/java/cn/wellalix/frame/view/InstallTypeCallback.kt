/*
 * Acts on a parsed install result. For the one marker type, a non-empty payload posts a dialog to
 * the UI thread that offers to open it, and an empty payload shows a failure text. Every other
 * type is forwarded to ExtendUtils.installByType. The object four outer links up supplies
 * onOpenNewPageListener and onReload.
 */
package cn.wellalix.frame.view

import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.TextDialogTask
import cn.nr19.mbrowser.R

/**
 * 处理解析出的安装类型与内容
 */
class InstallTypeCallback(val outer: InstallCallback) : Function2<String, String, Unit> {
    override fun invoke(type: String, callback: String) {
        if (type == "\u0444\u03a6") {
            if (callback != "") {
                App.runOnUi(
                    TextDialogTask(
                        null, "安装完毕，是否打开",
                        App.getString(R.string.determine), { bt: Int ->
                            if (bt == 0) {
                                // This runs only when the dialog reports button index 0, and the
                                // open-page listener fires after the item is opened.
                                QmManager.open(callback)
                                outer.outer.outer.outer.onOpenNewPageListener?.invoke()
                            }
                        }, App.getString(R.string.cancel)
                    )
                )

                // The reload runs right after the dialog is posted, so the list refreshes whether
                // or not the user chooses to open the item.
                outer.outer.outer.outer.onReload()
            } else {
                DiaUtils.text("安装失败，内容无法识别。\n\n（若为口令可尝试使用JSON重新导入）。")
            }
            return
        } else {
            ExtendUtils.installByType(type, callback)
            return
        }
    }
}
