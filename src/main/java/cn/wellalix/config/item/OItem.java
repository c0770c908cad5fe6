/*
 * Serializable key-value pair with key a and value v, both non-null and empty by default.
 */
package cn.wellalix.config.item;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class OItem implements Serializable {

    @NotNull
    private String a = "";

    @NotNull
    private String v = "";

    public OItem() {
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

    /**
     * A null key or value becomes an empty string instead of throwing, so OItem(null, "x") has a
     * empty and v "x"; the setters, by contrast, throw on null.
     */
    public OItem(@Nullable String key, @Nullable String value) {
        this.a = (String) null == key ? "" : key;
        this.v = (String)null == value ? "" : value;
    }
}
