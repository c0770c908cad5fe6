/*
 * Turns a catalog choice index into an install mode and installs the item: 0 gives
 * ReplaceAndDefaultCatalog, and any other index gives All.
 */
package cn.wellalix.utils

import cn.wellalix.config.sql.QmSql
import cn.wellalix.config.type.InstallMode
import cn.wellalix.exten.qm.item.QItem

class QmCatalogChoice(
    val item: QItem,
    val sql: QmSql,
    val listener: (txt: String) -> Unit
) :
    (Int) -> Unit {
    override fun invoke(p1: Int) {
        ExtendUtils.installQm(item, sql, if (p1 == 0) InstallMode.ReplaceAndDefaultCatalog else InstallMode.All, listener)
    }
}
