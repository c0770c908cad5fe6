/*
 * When invoked, fills the given dialog with a UiSetupView. When that view opens a new page, it
 * closes the dialog and then runs nExitPatentDialogEventListener, if set.
 */
package cn.wellalix.dialog

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.UiSetupView

internal class UiSetupDialogInit(private val dialog: UiSetupDialog) : () -> Unit {
    override fun invoke() {
        dialog.apply {
            val uiset = UiSetupView(ctx)
            uiset.onOpenNewPageListener = {
                dismiss()
                nExitPatentDialogEventListener?.invoke()
            }
            setView(uiset)
            setName(App.getString(R.string.个性化设置))
        }
    }
}
