/*
 * Child-click callback for VueQmList rows that opens the item menu when the clicked child is the
 * row's button. It passes the key, type and ListView given at construction unchanged to
 * VueQmList.showItemMenu, with the button as the anchor view and the adapter position.
 */
package d.a.page.list;

import android.view.View;

import cn.wellalix.frame.vue.VueQmList;
import cn.wellalix.widget.listview.ListView;
import cn.nr19.mbrowser.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class QmButtonClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    public final VueQmList qmList;
    public final String key;
    public final int type;
    public final ListView listView;

    @Override
    public final void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicks on any other child view of the row do nothing.
        if (view.getId() == R.id.button) {
            VueQmList list = this.qmList;
            String key = this.key;
            int type = this.type;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            VueQmList.showItemMenu(list, key, type, view, this.listView, position);
        }

    }

    public QmButtonClickListener(VueQmList qmList, String key, int type, ListView listView) {
        this.qmList = qmList;
        this.key = key;
        this.type = type;
        this.listView = listView;
    }
}
