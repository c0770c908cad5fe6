/*
 * Serializable holder for an extension's settings, read and written through plain getters and
 * setters. Version starts at 1, and every string and list field starts empty rather than null, so
 * a fresh instance never returns null from a getter. The list getters return the stored list
 * itself, so a caller that adds to it changes this object.
 */
package cn.wellalix.extensions.webextensions.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.explorer.data.FileSummary;

import kotlin.jvm.internal.Intrinsics;

public final class ExtensionsConfigItem implements Serializable {
    //拓展版本
    private int version = 1;

    //拓展名称
    @NotNull
    private String name = "";

    //拓展作者
    @NotNull
    private String author = "";

    //拓展 签名
    @NotNull
    private String sign = "";

    //拓展描述
    @NotNull
    private String describe = "";

    //拓展变量
    @NotNull
    private List<ExtensionsVarItem> vars = new ArrayList<>();

    //拓展事件
    @NotNull
    private List<FileSummary> events = new ArrayList<>();

    public final int getVersion() {
        return version;
    }

    /**
     * Any int is stored as given, including zero and negative values.
     */
    public final void setVersion(int version) {
        this.version = version;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    /**
     * Each setter checks its value with Intrinsics.checkNotNullParameter before storing it.
     */
    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    @NotNull
    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(@NotNull String author) {
        Intrinsics.checkNotNullParameter(author, "<set-?>");
        this.author = author;
    }

    @NotNull
    public final String getSign() {
        return sign;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "<set-?>");
        this.sign = sign;
    }

    @NotNull
    public final String getDescribe() {
        return describe;
    }

    public final void setDescribe(@NotNull String describe) {
        Intrinsics.checkNotNullParameter(describe, "<set-?>");
        this.describe = describe;
    }

    @NotNull
    public final List<ExtensionsVarItem> getVars() {
        return vars;
    }

    public final void setVars(@NotNull List<ExtensionsVarItem> vars) {
        Intrinsics.checkNotNullParameter(vars, "<set-?>");
        // Keeps the caller's list rather than a copy, so later changes the caller makes to that
        // list show up through getVars.
        this.vars = vars;
    }

    @NotNull
    public final List<FileSummary> getEvents() {
        // Returns the live list, so adding an event here adds it to this config without calling
        // setEvents.
        return events;
    }

    public final void setEvents(@NotNull List<FileSummary> events) {
        Intrinsics.checkNotNullParameter(events, "<set-?>");
        this.events = events;
    }
}
