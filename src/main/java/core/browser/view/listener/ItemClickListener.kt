package core.browser.view.listener

import android.view.View
import cn.wellalix.frame.view.BookmarkView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 书签列表的点击: opens the clicked row through the bookmark view (a folder or a record).
 * A position with no item does nothing.
 */
class ItemClickListener(private val bookmarkView: BookmarkView) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        bookmarkView.getItemAt(position)?.let { bookmarkView.openItem(it) }
    }
}
