/*
 * Serializable entry with a name, an int type, an optional NetItem, an optional string value and a
 * list of OItem variables. name and vars start non-null and their setters reject null, while net
 * and value start null and accept null, so callers must check those two.
 */
package cn.wellalix.exten.nrz;

import cn.wellalix.config.item.OItem;
import cn.wellalix.utils.net.netbug.NetItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class NrzItem implements Serializable {

    @NotNull
    private String name = "";

    private int type;

    @Nullable
    private NetItem net;

    @Nullable
    private String value;

    @NotNull
    private List<OItem> vars = new ArrayList<>();

    @NotNull
    public final String getName() {
        return name;
    }

    @Nullable
    public final NetItem getNet() {
        return net;
    }

    public final int getType() {
        return type;
    }

    @Nullable
    public final String getValue() {
        return value;
    }

    @NotNull
    public final List<OItem> getVars() {
        // Returns the stored list itself, so adding to it changes this item; setVars likewise
        // keeps the caller's list rather than copying it.
        return vars;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setNet(@Nullable NetItem net) {
        this.net = net;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setValue(@Nullable String value) {
        this.value = value;
    }

    public final void setVars(@NotNull List<OItem> vars) {
        Intrinsics.checkNotNullParameter(vars, "<set-?>");
        this.vars = vars;
    }
}
