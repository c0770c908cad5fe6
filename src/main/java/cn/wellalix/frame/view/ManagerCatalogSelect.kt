/*
 * Selection callback that marks the list item at the given position as selected or unselected; a
 * missing item throws.
 */
package cn.wellalix.frame.view

import cn.wellalix.widget.listview.ListView

class ManagerCatalogSelect constructor(private val list: ListView): (Boolean, Int)->Unit {

    override fun invoke(isSelete: Boolean, position: Int) {
        list.getItem(position)!!.isSelected = isSelete
    }
}
