/*
 * Click handler that reorders a ListView's backing list in place: selected items come first and
 * the rest follow, each group keeping its earlier order.
 */
package d.a.page.list;

import android.view.View;

import cn.wellalix.widget.listview.ListItem;
import cn.wellalix.widget.listview.ListView;

import java.util.ArrayList;

public final class SortSelectedClickListener implements View.OnClickListener {

    public final ListView listView;

    @Override
    public final void onClick(View it) {
        // 选中的项排在前面，其余按原顺序排在后面
        ArrayList<ListItem> sorted = new ArrayList<>();
        for (ListItem item : this.listView.getList()) {
            if (item.isSelected()) {
                sorted.add(item);
            }
        }

        for (ListItem item : this.listView.getList()) {
            if (!item.isSelected()) {
                sorted.add(item);
            }
        }

        // Both passes fill a separate copy first because clearing the live list would lose the
        // items. For example, [a, B, c, D] with B and D selected becomes [B, D, a, c].
        this.listView.getList().clear();
        this.listView.getList().addAll(sorted);
    }

    public SortSelectedClickListener(ListView listView) {
        this.listView = listView;
    }
}
