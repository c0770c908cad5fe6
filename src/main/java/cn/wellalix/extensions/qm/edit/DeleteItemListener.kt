/*
 * Removes the parent menu's item from its list when menu option 0 is chosen; any other position
 * does nothing.
 */
package cn.wellalix.extensions.qm.edit

class DeleteItemListener(private val parent:ItemMenu) : Function1<Int, Unit> {
    override fun invoke(position: Int) {
        when(position){
            0-> {
                parent.owner.listView.removeItem(parent.position)
            }
        }
    }
}
