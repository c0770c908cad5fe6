/*
 * Removes the row at pos from the shared list and notifies the adapter, when run with an activity.
 */
package cn.wellalix.widget.TreeList

import androidx.appcompat.app.AppCompatActivity

//删除项目
internal class DeleteItemAction(private val treeList: TreeFileList,private val pos:Int) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        // Taking the same lock as TreeFileList's edits keeps this removal from interleaving with
        // expand, collapse or insert.
        treeList.lock.lock()
        try {
            treeList.list.removeAt(pos)
            treeList.adapter.notifyItemRemoved(pos)
            // Rows after pos shift up, so that tail is refreshed.
            if (pos < treeList.list.size) treeList.adapter.notifyItemRangeChanged(pos,treeList.list.size-pos)
        }finally {
            treeList.lock.unlock()
        }
    }
}
