package d.a.page.list;

import android.view.View;

import cn.wellalix.frame.vue.VueQmList;
import cn.wellalix.widget.listview.ListView;
import cn.nr19.mbrowser.R;

import p.e.a.c.a.d_2;
import p.e.a.c.a.h;

import s.s.b.Intrinsics;

/**
 * A long press opens the same item menu as the row button, and the menu is anchored to that
 * button.
 */
public final class QmItemLongClickListener implements d_2.d_3 {
    public final VueQmList qmList;
    public final String key;
    public final int type;
    public final ListView listView;

    @Override
    public final boolean a(d_2<Object, h> adapter, View view, int position) {
        VueQmList list = this.qmList;
        String key = this.key;
        int type = this.type;
        // The row layout must contain R.id.button, because the menu needs it as its anchor.
        View button = view.findViewById(R.id.button);
        Intrinsics.b(button, "view.findViewById(R.id.button)");
        VueQmList.showItemMenu(list, key, type, button, this.listView, position);
        return false;
    }

    public QmItemLongClickListener(VueQmList qmList, String key, int type, ListView listView) {
        this.qmList = qmList;
        this.key = key;
        this.type = type;
        this.listView = listView;
    }
}
