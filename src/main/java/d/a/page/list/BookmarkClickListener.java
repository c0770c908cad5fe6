package d.a.page.list;

import android.view.View;

import cn.wellalix.frame.vue.BookmarkListView;
import cn.wellalix.widget.listview.ListItem;

import p.e.a.c.a.d_2;
import p.e.a.c.a.h;

/**
 * Passes the clicked bookmark to the list's click handler. A position with no item does nothing.
 */
public final class BookmarkClickListener implements d_2.c {

    public final BookmarkListView bookmarkList;

    @Override
    public final void a(d_2<Object, h> adapter, View it, int position) {
        BookmarkListView list = this.bookmarkList;
        ListItem item = list.getItem(position);
        if (item != null) BookmarkListView.handleItemClick(list, item);
    }

    public BookmarkClickListener(BookmarkListView bookmarkList) {
        this.bookmarkList = bookmarkList;
    }
}
