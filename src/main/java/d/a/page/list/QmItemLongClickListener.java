/*
 * Long-press callback for VueQmList rows that shows the same item menu as a tap on the row's
 * button, anchored to the button inside the pressed row. It returns true, which tells the adapter
 * the long press was consumed.
 */
package d.a.page.list;

import android.view.View;

import cn.wellalix.frame.vue.VueQmList;
import cn.wellalix.widget.listview.ListView;
import cn.nr19.mbrowser.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class QmItemLongClickListener implements BaseQuickAdapter.OnItemLongClickListener {
    public final VueQmList qmList;
    public final String key;
    public final int type;
    public final ListView listView;

    @Override
    public final boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        VueQmList list = this.qmList;
        String key = this.key;
        int type = this.type;
        View button = view.findViewById(R.id.button);
        // The row layout must contain a view with id button; if findViewById returns null, this
        // check throws.
        Intrinsics.checkNotNullExpressionValue(button, "view.findViewById(R.id.button)");
        VueQmList.showItemMenu(list, key, type, button, this.listView, position);
        return true;
    }

    public QmItemLongClickListener(VueQmList qmList, String key, int type, ListView listView) {
        this.qmList = qmList;
        this.key = key;
        this.type = type;
        this.listView = listView;
    }
}
