/*
 * Serializable triple with fields a, v and t, all non-null strings that start empty; each setter
 * throws on null.
 */
package cn.wellalix.config.item;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class OItem2 implements Serializable {

    @NotNull
    private String a = "";

    @NotNull
    private String v = "";

    @NotNull
    private String t = "";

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

    @NotNull
    public final String getT() {
        return t;
    }

    public final void setT(@NotNull String t) {
        Intrinsics.checkNotNullParameter(t, "<set-?>");
        this.t = t;
    }

    public OItem2() {
    }

    /**
     * Only a and v come from the arguments, with nulls turned into empty strings; t stays empty
     * until setT, so OItem2("k", null) yields a k, v empty and t empty.
     */
    public OItem2(@Nullable String key, @Nullable String value) {
        this.a = (String) null == key ? "" : key;
        this.v = (String)null == value ? "" : value;
    }


}
