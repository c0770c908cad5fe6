/*
 * Callback interface for a list row click, given the row's position, host item and target string.
 */
package cn.wellalix.extensions.qm.run.event

import cn.wellalix.extensions.qm.item.QrunMouHostItem

interface OnQListItemClickListener {
    fun onClick(position: Int, host: QrunMouHostItem, target: String): Boolean
}
