/*
 * Item-click callback for a BookmarkListView's adapter: it looks up the tapped row by adapter
 * position and passes that item to the list's static handleItemClick.
 */
package d.a.page.list;

import android.view.View;

import cn.wellalix.frame.vue.BookmarkListView;
import cn.wellalix.widget.listview.ListItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class BookmarkClickListener implements BaseQuickAdapter.OnItemClickListener {

    public final BookmarkListView bookmarkList;

    @Override
    public final void onItemClick(BaseQuickAdapter adapter, View it, int position) {
        BookmarkListView list = this.bookmarkList;
        ListItem item = list.getItem(position);
        // A position for which getItem returns null is ignored.
        if (item != null) BookmarkListView.handleItemClick(list, item);
    }

    public BookmarkClickListener(BookmarkListView bookmarkList) {
        this.bookmarkList = bookmarkList;
    }
}
