/*
 * Tells the adapter that every row may have changed, holding the list's write lock while it does
 * so.
 */
package cn.wellalix.widget.TreeList

import androidx.appcompat.app.AppCompatActivity

internal class RefreshAllAction(private val treeList: TreeFileList) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        treeList.lock.lock()
        try {
            treeList.adapter.notifyDataSetChanged()
        }finally {
            treeList.lock.unlock()
        }
    }
}
