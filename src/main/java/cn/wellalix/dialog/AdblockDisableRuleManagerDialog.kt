package cn.wellalix.dialog

/**
 * 禁用规则管理弹窗: lists the disabled ad rules once the dialog is created
 * (AdblockDisableRuleManagerInit)
 */
class AdblockDisableRuleManagerDialog : DiaPage3() {
    init {
        setOnCreateCompleteEvent(AdblockDisableRuleManagerInit(this))
    }
}
