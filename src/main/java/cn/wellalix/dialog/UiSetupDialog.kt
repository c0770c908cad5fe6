package cn.wellalix.dialog

/**
 * 个性化设置弹窗: shows the UiSetupView once the dialog is created (UiSetupDialogInit)
 */
class UiSetupDialog : DiaPage3() {
    init {
        setOnCreateCompleteEvent(UiSetupDialogInit(this))
    }
}
