/*
 * Serializable holder for a name, a sign and a value string; each starts empty and its setter
 * rejects null with an exception, so the getters never return null.
 */
package cn.wellalix.config.item;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class DataItem implements Serializable {

    @NotNull
    private String name = "";

    @NotNull
    private String sign = "";

    @NotNull
    private String value = "";

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getSign() {
        return sign;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    /**
     * Values are stored as given, with no trimming or checking beyond the null test.
     */
    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "<set-?>");
        this.sign = sign;
    }

    public final void setValue(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.value = value;
    }
}
