package cn.wellalix.widget.TreeList

import m.b.k.e

internal class RefreshItemAction(private val treeList: TreeFileList,private val pos:Int) : (e) -> Unit {
    override fun invoke(it: e) {
        treeList.lock.lock()
        try {
            // Negative or past-the-end positions are skipped without notifying.
            if (!(pos<=-1 || pos>=treeList.list.size)) {
                treeList.adapter.notifyItemChanged(pos)
            }
        } finally {
            treeList.lock.unlock()
        }
    }
}
