/*
 * Serializable pair of an optional NetItem and a list of OItem variables. vars starts as an empty
 * list and setVars rejects null, while net starts null and setNet accepts null. getVars returns
 * the stored list itself, so edits made through it change this item.
 */
package cn.wellalix.exten.qm.item;

import cn.wellalix.config.item.OItem;
import cn.wellalix.utils.net.netbug.NetItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class QrunHostItem  implements Serializable {

    @NotNull
    private List<OItem> vars = new ArrayList<>();

    @Nullable
    private NetItem net;

    @Nullable
    public final NetItem getNet() {
        return net;
    }

    @NotNull
    public final List<OItem> getVars() {
        return vars;
    }

    public final void setNet(@Nullable NetItem net) {
        this.net = net;
    }

    public final void setVars(@NotNull List<OItem> vars) {
        Intrinsics.checkNotNullParameter(vars, "<set-?>");
        this.vars = vars;
    }
}
