/*
 * A RecyclerView that keeps its items, an optional StyleAdapter, a second item list and the last
 * touch position together for the code that builds and filters the list. DownPositionListener
 * writes the touch position through the setters. The same fields are also reachable under a second
 * set of accessor names.
 */
package list.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.u.view.list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ListRecyclerView extends RecyclerView {

    /**
     * Final and never reassigned, so getList and getItems return this same list object and callers
     * change its contents in place.
     */
    public final List<IListItem> list = new ArrayList<>();
    @Nullable
    public StyleAdapter nAdapter;
    /**
     * Null until setBackupItems is called, because it has no initializer.
     */
    public List<IListItem> pendingItems;
    /**
     * These are raw screen coordinates from getRawX and getRawY, not coordinates relative to this
     * view.
     */
    public float nDownPositionX;
    public float nDownPositionY;

    public ListRecyclerView(@NotNull Context context) {
        super(context);
    }

    @NotNull
    public final List<IListItem> getList() {
        return list;
    }

    @Nullable
    public final StyleAdapter getNAdapter() {
        return nAdapter;
    }

    public final float getNDownPositionX() {
        return nDownPositionX;
    }

    public final float getNDownPositionY() {
        return nDownPositionY;
    }

    public final void setNAdapter(@Nullable StyleAdapter nAdapter) {
        this.nAdapter = nAdapter;
    }

    public final void setNDownPositionX(float nDownPositionX) {
        this.nDownPositionX = nDownPositionX;
    }

    public final void setNDownPositionY(float nDownPositionY) {
        this.nDownPositionY = nDownPositionY;
    }

    // list, nAdapter and pendingItems under the names the history list and its filter use: items,
    // styleAdapter, and backupItems (the full list kept while a filter is applied)
    @NotNull
    public final List<IListItem> getItems() {
        return list;
    }

    @Nullable
    public final StyleAdapter getStyleAdapter() {
        return nAdapter;
    }

    public final void setStyleAdapter(@Nullable StyleAdapter styleAdapter) {
        this.nAdapter = styleAdapter;
    }

    public final List<IListItem> getBackupItems() {
        return pendingItems;
    }

    public final void setBackupItems(List<IListItem> backupItems) {
        this.pendingItems = backupItems;
    }

    @Nullable
    public final IListItem getItemAt(int index) {
        // Out-of-range indices give null instead of throwing. With three items, index -1 or 3
        // gives null and index 2 gives the last item.
        return index > -1 && index < list.size() ? list.get(index) : null;
    }
}
