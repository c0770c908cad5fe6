package cn.wellalix.dialog

/**
 * 通用设置弹窗: shows the DefaultSetupView once the dialog is created (DefaultSetupInit)
 */
class DefaultSetupDialog : DiaPage3() {
    init {
        setOnCreateCompleteEvent(DefaultSetupInit(this))
    }
}
