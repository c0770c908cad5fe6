/*
 * Saves the two dialog fields into the parent menu's item: the first becomes both sign and name,
 * and the second becomes the value.
 */
package cn.wellalix.extensions.qm.edit

class SaveItemListener(private val parent:ItemMenu) : Function2<String, String, Unit> {
    override fun invoke(td0: String, td1: String) {
        // An empty first field leaves the item unchanged.
        if(td0.isEmpty()) return
        parent.owner.listView.getItem(parent.position).sign = td0
        parent.owner.listView.getItem(parent.position).name = td0
        parent.owner.listView.getItem(parent.position).value = td1
        parent.owner.listView.updateItem(parent.position)
    }
}
