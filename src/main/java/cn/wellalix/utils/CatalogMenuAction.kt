/*
 * Builds a catalog picker: an uncategorized entry with id 0 comes first, then every QmCatalogSql
 * row in ascending position. The entry whose id matches the current catalog id is tinted, and the
 * list is shown as a small radio popup at the button's coordinates. The picked entry's id and name
 * go to the callback.
 */
package cn.wellalix.utils

import android.view.View
import cn.nr19.utils.android.UView
import cn.wellalix.config.App
import cn.wellalix.config.sql.QmCatalogSql
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import org.litepal.LitePal
import org.litepal.extension.find

object CatalogMenuAction : (View, Int, String, (Int, String) -> Unit) -> Unit {
    override operator fun invoke(
        btn: View,
        caid: Int,
        name: String,
        callback: (Int, String) -> Unit
    ) {
        val items = arrayListOf<IListItem>()
        items.add(IListItem(0, App.getString(R.string.weifenlei)))
        var litepalList = LitePal
            .order("position asc")
            .find<QmCatalogSql>()
        for (item in litepalList) {
            items.add(IListItem(item.id, item.name))
        }
        for (item in items) {
            if (item.id == caid) {
                item.color = App.getColor(R.color.select)
            }
        }
        DiaUtils.redio_mini(
            items,
            { pos ->
                callback(items[pos].id, items[pos].name?:"")
            },
            width = 120,
            x = UView.getX(btn),
            y = UView.getY(btn)
        )
    }
}
