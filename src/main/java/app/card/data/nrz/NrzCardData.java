/*
 * Holds one card: a layout type that the adapter reads through getItemType, and the ordered
 * key/value fields that the adapter writes into views with matching ids.
 */
package app.card.data.nrz;

import cn.wellalix.config.item.OItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import kotlin.jvm.internal.Intrinsics;

public final class NrzCardData implements MultiItemEntity {
    public int type;
    @NotNull
    public List<OItem> items = new ArrayList<>();

    @Override
    public int getItemType() {
        return this.type;
    }

    public final void setItems(@NotNull List<OItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.items = list;
    }
}
