/*
 * Serializable entry holding sign and attr strings, an int type, an optional host OItem, an
 * optional OItem list in ors, a non-null OItem list in vars and a non-null OItems list in ins. The
 * no-argument constructor fills the four non-null fields, leaving host and ors null and type 0.
 */
package cn.wellalix.exten.qm.item;

import cn.wellalix.config.item.OItem;
import cn.wellalix.config.item.OItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class QmouItem implements Serializable {

    @NotNull
    private String sign;

    @NotNull
    private String attr;

    private int type;


    @Nullable
    private OItem host;

    @NotNull
    private List<OItem> vars;

    @Nullable
    private List<OItem> ors;

    @NotNull
    private List<OItems> ins;

    public QmouItem() {
        this.sign = "";
        this.attr = "";
        this.vars = new ArrayList<>();
        this.ins = new ArrayList<>();
    }

    @NotNull
    public final String getAttr() {
        return this.attr;
    }

    @Nullable
    public final OItem getHost() {
        return this.host;
    }

    @NotNull
    public final List<OItems> getIns() {
        return this.ins;
    }

    @Nullable
    public final List<OItem> getOrs() {
        return this.ors;
    }

    @NotNull
    public final String getSign() {
        return this.sign;
    }

    public final int getType() {
        return this.type;
    }

    @NotNull
    public final List<OItem> getVars() {
        return this.vars;
    }

    public final void setAttr(@NotNull String attr) {
        Intrinsics.checkNotNullParameter(attr, "<set-?>");
        this.attr = attr;
    }

    public final void setHost(@Nullable OItem host) {
        this.host = host;
    }

    public final void setIns(@NotNull List<OItems> ins) {
        Intrinsics.checkNotNullParameter(ins, "<set-?>");
        this.ins = ins;
    }

    /**
     * Accepts null, which restores the initial state of ors; callers of getOrs must check for null
     * before iterating.
     */
    public final void setOrs(@Nullable List<OItem> ors) {
        this.ors = ors;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "<set-?>");
        this.sign = sign;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setVars(@NotNull List<OItem> vars) {
        Intrinsics.checkNotNullParameter(vars, "<set-?>");
        this.vars = vars;
    }
}
