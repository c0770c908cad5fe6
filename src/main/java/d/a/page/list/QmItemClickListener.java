/*
 * Row-click callback for VueQmList that first calls the list's open-page listener, if one is set.
 * It then passes the tapped item's getT() value to QmManager.openHome.
 */
package d.a.page.list;

import android.view.View;

import cn.wellalix.frame.vue.VueQmList;
import cn.wellalix.utils.QmManager;
import cn.wellalix.widget.listview.ListItem;
import cn.wellalix.widget.listview.ListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class QmItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    public final VueQmList qmList;
    public final ListView listView;

    @Override
    public final void onItemClick(BaseQuickAdapter adapter, View it, int position) {
        Function0<Unit> onOpenPageListener = this.qmList.getOnOpenPageListener();
        if (onOpenPageListener != null) {
            // The listener runs before the item lookup, so it still fires when the position has no
            // item or the item's value is null.
            Unit result = onOpenPageListener.invoke();
        }

        QmManager manager = QmManager.INSTANCE;
        ListItem item = this.listView.getItem(position);
        // Either null skips openHome without any error.
        if (item != null) {
            String t = item.getT();
            if (t != null) {
                manager.openHome(t);
            }
        }
    }

    public QmItemClickListener(VueQmList qmList, ListView listView) {
        this.qmList = qmList;
        this.listView = listView;
    }
}
