/*
 * Base for helpers that supply list items to a ListEditor. Every hook is an empty default, so a
 * subclass overrides only the ones it needs.
 */
package app.list.ui;

import android.content.Context;

import cn.wellalix.config.item.OItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseListHelper {


    public final @NotNull ListEditor event;

    public BaseListHelper(@NotNull Context ctx, @NotNull ListEditor nEvent) {
        this.event = nEvent;
    }

    @NotNull public String getKey(){return "";}

    /**
     * Returns null by default, meaning no items are supplied.
     */
    @Nullable public List<OItem> getItems() {
        return null;
    }

    public void onItemsChanged(@NotNull List<OItem> ls) {
    }

    public void onAttrChanged(@NotNull String attr) {

    }

}
