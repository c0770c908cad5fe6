/*
 * Holds one serializable string, itemtarget, which starts empty and cannot be set to null, since
 * the setter throws at once on a null argument.
 */
package cn.wellalix.exten.qm.mou.list.slist2;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class QmSList2 implements Serializable {

    @NotNull
    private String itemtarget = "";

    @NotNull
    public final String getItemtarget() {
        return this.itemtarget;
    }

    public final void setItemtarget(@NotNull String itemtarget) {
        Intrinsics.checkNotNullParameter(itemtarget, "<set-?>");
        this.itemtarget = itemtarget;
    }
}
