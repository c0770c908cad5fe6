/*
 * Click handler that passes the clicked view, which may be null, to a shared utility together with
 * the bound list view.
 */
package app.list.ui;

import android.view.View;

import cn.nr19.u.view.list.list_ed.EdListView;

import app.ui.AppUtils2;

import org.jetbrains.annotations.Nullable;

public final class ListClickListener implements View.OnClickListener {

    public final EdListView listView;

    public ListClickListener(EdListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onClick(@Nullable View v) {
        AppUtils2.onListViewClick(v, listView);
    }
}
