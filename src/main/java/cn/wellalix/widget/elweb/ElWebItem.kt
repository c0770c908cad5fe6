/*
 * Pairs a mutable list of EdListItem entries with an optional NetItem.
 */
package cn.wellalix.widget.elweb

import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.u.view.list.list_ed.EdListItem

class ElWebItem {
    var items: MutableList<EdListItem> = ArrayList<EdListItem>()
    var net: NetItem? = null
}
