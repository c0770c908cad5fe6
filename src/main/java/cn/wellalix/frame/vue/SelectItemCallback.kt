/*
 * Copies a selection change onto the isSelected flag of the ListView entry at that position.
 */
package cn.wellalix.frame.vue

import cn.wellalix.widget.listview.ListView

class SelectItemCallback(val list: ListView) : (Boolean, Int)-> Unit{
    override fun invoke(isSelect: Boolean, position: Int) {
        val item = list.getItem(position)!!
        item.isSelected = isSelect
    }
}
