package cn.wellalix.widget.TreeList

import androidx.appcompat.app.AppCompatActivity

//删除项目
internal class DeleteItemAction(private val treeList: TreeFileList,private val pos:Int) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        treeList.lock.lock()
        try {
            treeList.list.removeAt(pos)
            // Rows after pos shift up, so that tail is refreshed; otherwise only pos.
            if (pos < treeList.list.size) treeList.adapter.notifyItemRangeChanged(pos,treeList.list.size-pos)
            else treeList.adapter.notifyItemChanged(pos)
        }finally {
            treeList.lock.unlock()
        }
    }
}
