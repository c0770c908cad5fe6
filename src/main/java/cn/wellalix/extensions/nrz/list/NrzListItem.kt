/*
 * The row model for NrzListAdapter: viewType is returned as the item type that picks the layout,
 * and results holds the name and value pairs bound to views.
 */
package cn.wellalix.extensions.nrz.list

import cn.wellalix.config.item.OItem

import com.chad.library.adapter.base.entity.MultiItemEntity

class NrzListItem: MultiItemEntity{
    var sign = 0
    var viewType = 0
    var z = 0f
    var results: List<OItem> = ArrayList()


    override fun getItemType(): Int = viewType
}
