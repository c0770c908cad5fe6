package cn.wellalix.exten.qm3.view

class OptionsAction(val editer: EonEditer, val item: EonEditerItem, val position: Int) : (Int) -> Unit {

        override fun invoke(it: Int) {
            val level = item.level
            val callback: (EonEditerItem) -> Unit = OptionsCallback(this)
            // option group holding a view child and a data child, one level below the group
            val option = EonEditerItem()
            option.name = "选项"
            option.type = 7
            option.level = level + 1
            option.childList.add(EonEditerItem(108, "视图"))
            option.childList.add(EonEditerItem(102, "数据"))
            // Children sit one level below the option. For example, item level 1 gives option 2
            // and children 3.
            for (child in option.childList) {
                child.level = option.level + 1
            }
            // The group is built directly, without a picker dialog.
            callback(option)
        }
}
