/*
 * Serializable holder of two strings, a and v, which start empty and reject null in their setters,
 * and an int t, which starts at 0.
 */
package cn.wellalix.extensions.webextensions.item;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ExtensionsVarItem implements Serializable {
    @NotNull
    private String a = "";
    private int t;
    @NotNull
    private String v = "";
    public final int getT() {
        return t;
    }

    /**
     * No range check is made, so any int is kept.
     */
    public final void setT(int t) {
        this.t = t;
    }

    @NotNull
    public final String getA() {
        return a;
    }

    public final void setA(@NotNull String a) {
        Intrinsics.checkNotNullParameter(a, "<set-?>");
        this.a = a;
    }

    @NotNull
    public final String getV() {
        return v;
    }

    public final void setV(@NotNull String v) {
        Intrinsics.checkNotNullParameter(v, "<set-?>");
        this.v = v;
    }
}
