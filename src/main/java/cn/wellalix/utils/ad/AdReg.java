/*
 * Serializable bean holding five string and four numeric values behind plain getters and setters.
 * Nothing in it links the values or checks their ranges, so callers own their meaning and
 * consistency.
 */
package cn.wellalix.utils.ad;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class AdReg implements Serializable {

    @NotNull
    private String a;
    @NotNull
    private String e;
    private int f;
    @NotNull
    private String g;
    @NotNull
    private String gn;
    private long k;
    private int p;
    @NotNull
    private String r;
    private int w;

    public AdReg() {
        this.r = "";
        this.g = "";
        this.gn = "";
        this.e = "";
        this.a = "";
    }

    @NotNull
    public final String getA() {
        return this.a;
    }

    @NotNull
    public final String getE() {
        return this.e;
    }

    public final int getF() {
        return this.f;
    }

    @NotNull
    public final String getG() {
        return this.g;
    }

    @NotNull
    public final String getGn() {
        return this.gn;
    }

    public final long getK() {
        return this.k;
    }

    public final int getP() {
        return this.p;
    }

    @NotNull
    public final String getR() {
        return this.r;
    }

    public final int getW() {
        return this.w;
    }

    /**
     * Each string setter fails fast on null through Kotlin's parameter check, keeping the getters'
     * non-null contract; the numeric setters accept any value, negatives included.
     */
    public final void setA(@NotNull String a) {
        Intrinsics.checkNotNullParameter(a, "<set-?>");
        this.a = a;
    }

    public final void setE(@NotNull String e) {
        Intrinsics.checkNotNullParameter(e, "<set-?>");
        this.e = e;
    }

    public final void setF(int f) {
        this.f = f;
    }

    public final void setG(@NotNull String g) {
        Intrinsics.checkNotNullParameter(g, "<set-?>");
        this.g = g;
    }

    public final void setGn(@NotNull String gn) {
        Intrinsics.checkNotNullParameter(gn, "<set-?>");
        this.gn = gn;
    }

    public final void setK(long k) {
        this.k = k;
    }

    public final void setP(int p) {
        this.p = p;
    }

    public final void setR(@NotNull String r) {
        Intrinsics.checkNotNullParameter(r, "<set-?>");
        this.r = r;
    }

    public final void setW(int w) {
        this.w = w;
    }
}
