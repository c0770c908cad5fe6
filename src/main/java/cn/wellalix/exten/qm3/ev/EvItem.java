/*
 * Groups the attributes of one item into three lists (attrs, datas and events), plus a two-level
 * map of named attribute lists in zdy and an int childType. The add methods append in call order.
 * The getters return the stored collections themselves, so changes made through them alter the
 * item.
 */
package cn.wellalix.exten.qm3.ev;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class EvItem  implements Serializable {
    @NotNull
    private ArrayList<EvAttr> attrs = new ArrayList<>();

    private int childType;

    @NotNull
    private ArrayList<EvAttr> datas = new ArrayList<>();

    /**
     * Unlike attrs and datas, events is null until the first addEvent or a setEvents call, so
     * getEvents may return null.
     */
    @Nullable
    private ArrayList<EvAttr> events;

    /**
     * The outer key selects an inner map whose keys each lead to an ordered list of attributes.
     * Both levels start empty, and none of this class's add methods touch it.
     */
    @NotNull
    private HashMap<String, HashMap<String, ArrayList<EvAttr>>> zdy = new HashMap<>();

    public final void addAttr(@NotNull EvAttr e) {
        Intrinsics.checkNotNullParameter(e, "e");
        this.attrs.add(e);
    }

    public final void addData(@NotNull EvAttr e) {
        Intrinsics.checkNotNullParameter(e, "e");
        this.datas.add(e);
    }

    public final void addEvent(@NotNull EvAttr e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Lazy creation means repeated calls append to the same list in call order, and duplicates
        // are kept.
        if (this.events == null) {
            this.events = new ArrayList();
        }

        ArrayList events = this.events;
        if (events != null) {
            events.add(e);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @NotNull
    public final ArrayList<EvAttr> getAttrs() {
        return this.attrs;
    }

    public final int getChildType() {
        return this.childType;
    }

    @NotNull
    public final ArrayList<EvAttr> getDatas() {
        return this.datas;
    }

    @Nullable
    public final ArrayList<EvAttr> getEvents() {
        return this.events;
    }

    @NotNull
    public final HashMap<String, HashMap<String, ArrayList<EvAttr>>> getZdy() {
        return this.zdy;
    }

    public final void setAttrs(@NotNull ArrayList<EvAttr> attrs) {
        Intrinsics.checkNotNullParameter(attrs, "<set-?>");
        this.attrs = attrs;
    }

    public final void setChildType(int childType) {
        this.childType = childType;
    }

    public final void setDatas(@NotNull ArrayList<EvAttr> datas) {
        Intrinsics.checkNotNullParameter(datas, "<set-?>");
        this.datas = datas;
    }

    public final void setEvents(@Nullable ArrayList<EvAttr> events) {
        this.events = events;
    }

    public final void setZdy(@NotNull HashMap<String, HashMap<String, ArrayList<EvAttr>>> zdy) {
        Intrinsics.checkNotNullParameter(zdy, "<set-?>");
        this.zdy = zdy;
    }
}
