/*
 * Fills a DefaultSetupDialog with a DefaultSetupView and its title.
 */
package cn.wellalix.dialog

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.DefaultSetupView

class DefaultSetupInit(val dialog: DefaultSetupDialog):()->Unit {
    override fun invoke() {
        val view = DefaultSetupView(dialog.ctx)
        // When the view opens a new page, the parent-exit listener runs first if it is set, and
        // then this dialog is dismissed.
        view.onOpenNewPageListener = {
            dialog.nExitPatentDialogEventListener?.invoke()
            dialog.dismiss()
        }
        dialog.apply {
            setName(App.getString(R.string.通用设置))
            setView(view)
        }
    }
}
