/*
 * Holds one serializable string, childmou, which starts empty; its setter throws at once on null,
 * so the getter always returns a string.
 */
package cn.wellalix.exten.qm.mou.list.slist;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class QmSList implements Serializable {

    @NotNull
    private String childmou = "";

    @NotNull
    public final String getChildmou() {
        return this.childmou;
    }

    public final void setChildmou(@NotNull String childmou) {
        Intrinsics.checkNotNullParameter(childmou, "<set-?>");
        this.childmou = childmou;
    }
}
