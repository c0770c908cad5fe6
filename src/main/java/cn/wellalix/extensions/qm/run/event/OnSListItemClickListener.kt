/*
 * Callback interface for a row click that also carries a sort position beside the row position.
 */
package cn.wellalix.extensions.qm.run.event

import cn.wellalix.extensions.qm.item.QrunMouHostItem

interface OnSListItemClickListener {
    fun onClick(sortPos: Int, position: Int, host: QrunMouHostItem, target: String)
}
