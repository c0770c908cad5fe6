/*
 * Holds one entry of a list shown through a multi-type adapter: an int type that also serves as
 * the adapter's item type, a list of OItem values, a string code, a selection flag and stored
 * width, height and z values. Every field is plain mutable state behind a getter and setter. The
 * only check is that setItem and setCode throw on null.
 */
package cn.wellalix.exten.qm3.ev.evlist;

import cn.wellalix.config.item.OItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import kotlin.jvm.internal.Intrinsics;

public final class EvListItem implements MultiItemEntity, Serializable {
    private int type;
    @NotNull
    private ArrayList<OItem> item;
    @NotNull
    private String code;
    private boolean isSelected;
    private int itemWidth;
    private int itemHeight;
    private int z;

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return this.type;
    }

    @NotNull
    public final ArrayList<OItem> getItem() {
        return this.item;
    }

    public final void setItem(@NotNull ArrayList<OItem> item) {
        Intrinsics.checkParameterIsNotNull(item, "<set-?>");
        this.item = item;
    }

    @NotNull
    public final String getCode() {
        return this.code;
    }

    public final void setCode(@NotNull String code) {
        Intrinsics.checkParameterIsNotNull(code, "<set-?>");
        this.code = code;
    }


    public final int getItemWidth() {
        return this.itemWidth;
    }

    public final void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public final int getItemHeight() {
        return this.itemHeight;
    }

    public final void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public final int getZ() {
        return this.z;
    }

    public final void setZ(int z) {
        this.z = z;
    }

    public EvListItem() {
        super();
        // Empty defaults keep getItem and getCode non-null before any setter runs.
        this.item = new ArrayList();
        this.code = "";
    }

}
