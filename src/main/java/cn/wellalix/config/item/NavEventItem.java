/*
 * Serializable settings entry made of four strings, sign, page, icon and funt, plus an int btn.
 * The strings default to empty and their setters reject null with an exception. btn defaults to
 * zero and its setter stores any int without checks.
 */
package cn.wellalix.config.item;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class NavEventItem implements Serializable {

    @NotNull
    private String sign = "";

    @NotNull
    private String page = "";

    @NotNull
    private String icon = "";

    @NotNull
    private String funt = "";

    /**
     * Zero until set; setBtn stores any value, negatives included.
     */
    private int btn;

    @NotNull
    public final String getSign() {
        return sign;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "<set-?>");
        this.sign = sign;
    }

    @NotNull
    public final String getPage() {
        return page;
    }

    public final void setPage(@NotNull String page) {
        Intrinsics.checkNotNullParameter(page, "<set-?>");
        this.page = page;
    }

    @NotNull
    public final String getIcon() {
        return icon;
    }

    public final void setIcon(@NotNull String icon) {
        Intrinsics.checkNotNullParameter(icon, "<set-?>");
        this.icon = icon;
    }

    @NotNull
    public final String getFunt() {
        return funt;
    }

    public final void setFunt(@NotNull String funt) {
        Intrinsics.checkNotNullParameter(funt, "<set-?>");
        this.funt = funt;
    }

    public final int getBtn() {
        return btn;
    }

    public final void setBtn(int btn) {
        this.btn = btn;
    }
}
