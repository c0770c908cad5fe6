/*
 * Serializable record for one global variable, holding an int t and two strings a and v. Until a
 * setter runs, t is 0 and both strings are "". Each setter stores its value unchanged, and
 * ExtensionsConfigItem keeps these records in its vars list.
 */
package cn.wellalix.exten.webextensions.item;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * 用于保存在json中定义的全局变量
 */
public final class ExtensionsVarItem implements Serializable {

    private int t;

    @NotNull
    private String a = "";

    @NotNull
    private String v = "";

    @NotNull
    public final String getA() {
        return a;
    }

    public final int getT() {
        return t;
    }

    @NotNull
    public final String getV() {
        return v;
    }

    public final void setA(@NotNull String a) {
        this.a = a;
    }

    public final void setT(int t) {
        this.t = t;
    }

    public final void setV(@NotNull String v) {
        this.v = v;
    }
}
