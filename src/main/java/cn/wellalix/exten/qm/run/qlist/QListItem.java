/*
 * Describes one entry of a multi-type list: a code string, a type, a z value, item width and
 * height, a selection flag, and a list of OItem children. It implements MultiItemEntity, whose
 * getItemType returns the same type field as getType. So setType also chooses which view type a
 * multi-item adapter uses for the entry. Code and item start empty and their setters throw at once
 * on null.
 */
package cn.wellalix.exten.qm.run.qlist;

import cn.wellalix.config.item.OItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import kotlin.jvm.internal.Intrinsics;

public final class QListItem implements MultiItemEntity, Serializable {

    @NotNull
    private String code = "";

    private int type;
    private int z;
    private int itemWidth;
    private int itemHeight;

    @NotNull
    private List<OItem> item = new ArrayList<>();

    private boolean isSelected;

    @NotNull
    public final String getCode() {
        return this.code;
    }

    @NotNull
    public final List<OItem> getItem() {
        return this.item;
    }

    public final int getItemHeight() {
        return this.itemHeight;
    }

    /**
     * Required by MultiItemEntity; it reads type, so it and getType always agree.
     */
    @Override
    public int getItemType() {
        return this.type;
    }

    public final int getItemWidth() {
        return this.itemWidth;
    }

    public final int getType() {
        return this.type;
    }

    public final int getZ() {
        return this.z;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setCode(@NotNull String code) {
        Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes show
     * through getItem.
     */
    public final void setItem(@NotNull List<OItem> item) {
        Intrinsics.checkNotNullParameter(item, "<set-?>");
        this.item = item;
    }

    public final void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public final void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setZ(int z) {
        this.z = z;
    }
}
