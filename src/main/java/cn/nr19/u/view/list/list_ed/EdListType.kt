/*
 * Item-type keys that EdListAdapter maps to layouts. The values 0 to 10 are each used once, not in
 * declaration order.
 */
package cn.nr19.u.view.list.list_ed

interface EdListType {

    companion object {
        const val div_con1 = 0
        const val div_con1_num = 1
        const val div_con1_text = 4
        const val select_switch= 2
        const val con= 3
        const val setup_default = 5
        const val setup_subname1 = 6
        const val edit = 7
        const val setup_tips = 8
        const val setup_tips2 = 10
        const val setup_default2 = 9
    }

}
