package cn.wellalix.dialog

import cn.nr19.u.view.list.i.IListView

/**
 * 广告规则管理弹窗 for the subscription with the given AdSubscribeSql id: the rules file is listed
 * once the dialog is created (AdblockRuleManagerInit), and the list is written back to the file when
 * the dialog closes (AdblockRuleManagerSave).
 */
class AdblockRuleManagerDialog(val ID: Int) : DiaPage3() {
    lateinit var listRule: IListView

    init {
        setOnCreateCompleteEvent(AdblockRuleManagerInit(this))
        nDismissListener = AdblockRuleManagerSave(this)
    }
}
