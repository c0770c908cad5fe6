/*
 * Serializable holder for one extension's settings: an identifier, name, version, author,
 * description, global variables and global events. Every String starts as "" and both lists start
 * empty, so a freshly made item returns no nulls, and version starts at 1. The getters return the
 * stored lists themselves, so adding to getVars() or getEvents() changes this item directly. The
 * setters store the list they are given without copying it.
 */
package cn.wellalix.exten.webextensions.item;

import app.explorer.data.FileSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 用于保存当前扩展的配置
 */
public final class ExtensionsConfigItem implements Serializable {

    /**
     * 唯一标识,用于区分扩展
     */
    @NotNull
    private String sign = "";

    /**
     * 扩展名称
     */
    @NotNull
    private String name = "";

    /**
     * 扩展版本
     */
    private int version = 1;

    /**
     * 扩展作者
     */
    @NotNull
    private String author = "";

    /**
     * 扩展详细介绍
     */
    @NotNull
    private String describe = "";

    /**
     * 全局变量列表
     */
    @NotNull
    private List<ExtensionsVarItem> vars = new ArrayList();

    /**
     * 全局事件列表
     */
    @NotNull
    private List<FileSummary> events = new ArrayList();

    @NotNull
    public final String getAuthor() {
        return author;
    }

    @NotNull
    public final String getDescribe() {
        return describe;
    }

    @NotNull
    public final List<FileSummary> getEvents() {
        return events;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getSign() {
        return sign;
    }

    @NotNull
    public final List<ExtensionsVarItem> getVars() {
        return vars;
    }

    public final int getVersion() {
        return version;
    }

    public final void setAuthor(@NotNull String author) {
        this.author = author;
    }

    public final void setDescribe(@NotNull String describe) {
        this.describe = describe;
    }

    public final void setEvents(@NotNull List<FileSummary> events) {
        this.events = events;
    }

    public final void setName(@NotNull String name) {
        this.name = name;
    }

    public final void setSign(@NotNull String sign) {
        this.sign = sign;
    }

    public final void setVars(@NotNull List<ExtensionsVarItem> vars) {
        this.vars = vars;
    }

    /**
     * No range check is made: zero, negative and any other int values are all kept.
     */
    public final void setVersion(int version) {
        this.version = version;
    }
}
