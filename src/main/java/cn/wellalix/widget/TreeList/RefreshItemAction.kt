/*
 * Redraws the row at pos when run with an activity, under the list's write lock.
 */
package cn.wellalix.widget.TreeList

import androidx.appcompat.app.AppCompatActivity

internal class RefreshItemAction(private val treeList: TreeFileList,private val pos:Int) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        treeList.lock.lock()
        try {
            // Positions of -1 or below, or at or past the list size, are ignored rather than
            // notified.
            if (!(pos<=-1 || pos>=treeList.list.size)) {
                treeList.adapter.notifyItemChanged(pos)
            }
        } finally {
            treeList.lock.unlock()
        }
    }
}
