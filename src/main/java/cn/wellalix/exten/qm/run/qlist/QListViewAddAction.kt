package cn.wellalix.exten.qm.run.qlist

import androidx.appcompat.app.AppCompatActivity

/**
 * Runs after items were appended; s is the appended batch.
 */
class QListViewAddAction(val listView: QListView,val s: MutableList<*>): ((AppCompatActivity) -> Unit) {
    override fun invoke(it: AppCompatActivity) {
        try {
            listView.writeLock.lock()
            // A list shorter than the batch cannot contain it, so nothing is done.
            if (listView.getItemCount() < s.size){
                return@invoke
            }
            // The batch is the last s.size entries. For example, 30 items with 10 new gives 20,
            // shifted by headerLayoutCount.
            val start = (listView.items.size - s.size) + listView.nAdapter.headerLayoutCount
            listView.nAdapter.notifyItemRangeInserted(start,s.size)
        }catch (e: Exception){e.printStackTrace()}finally {
            listView.writeLock.unlock()
        }
    }
}
