/*
 * Serializable description holding the name, sname and sign strings, two version numbers, the text
 * fields ine, inq and info, an optional icon, a sqlId and a baseUrl flag. It also carries three
 * lists: QmouItem entries, ItemConfig variables and OItem values. Non-null fields start as empty
 * strings or empty ArrayLists and their setters reject null, while icon and info start null and
 * accept null. Getters hand back the live lists, so changes made through getMous, getVars or
 * getIns alter this item directly.
 */
package cn.wellalix.exten.qm.item;

import cn.wellalix.config.item.OItem;

import app.module.catalog.ItemConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class QItem implements Serializable{

    private int version;

    @NotNull
    private String sname = "";

    @NotNull
    private String sign = "";

    @NotNull
    private String name = "";

    /**
     * Independent of version; both are plain ints with no range check, so negative values are
     * stored as given.
     */
    private int coreVersion;

    @NotNull
    private List<QmouItem> mous = new ArrayList<>();

    @NotNull
    private List<ItemConfig> vars = new ArrayList<>();

    /**
     * Holds OItem elements, while vars holds ItemConfig, so the two lists are not interchangeable.
     */
    @NotNull
    private List<OItem> ins = new ArrayList<>();

    /**
     * May be null; getIcon passes null straight through, so callers choose any fallback.
     */
    @Nullable
    private String icon;

    @NotNull
    private String inq = "";

    /**
     * Like icon, this is null by default and setInfo accepts null, whereas ine and inq default to
     * empty strings.
     */
    @Nullable
    private String info;

    @NotNull
    private String ine = "";

    private int sqlId;

    private boolean baseUrl;

    public final boolean getBaseUrl() {
        return baseUrl;
    }

    public final int getCoreVersion() {
        return coreVersion;
    }

    @Nullable
    public final String getIcon() {
        return icon;
    }

    @NotNull
    public final String getIne() {
        return ine;
    }

    @Nullable
    public final String getInfo() {
        return info;
    }

    @NotNull
    public final String getInq() {
        return inq;
    }

    @NotNull
    public final List<OItem> getIns() {
        return ins;
    }

    @NotNull
    public final List<QmouItem> getMous() {
        return mous;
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
    public final String getSname() {
        return sname;
    }

    public final int getSqlId() {
        return sqlId;
    }

    @NotNull
    public final List<ItemConfig> getVars() {
        return vars;
    }

    public final int getVersion() {
        return version;
    }

    public final void setBaseUrl(boolean baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setCoreVersion(int coreVersion) {
        this.coreVersion = coreVersion;
    }

    public final void setIcon(@Nullable String icon) {
        this.icon = icon;
    }

    /**
     * A null argument throws before assignment, leaving the old ine in place; setInq, setName,
     * setSign and setSname behave the same.
     */
    public final void setIne(@NotNull String ine) {
        Intrinsics.checkNotNullParameter(ine, "<set-?>");
        this.ine = ine;
    }

    public final void setInfo(@Nullable String info) {
        this.info = info;
    }

    public final void setInq(@NotNull String inq) {
        Intrinsics.checkNotNullParameter(inq, "<set-?>");
        this.inq = inq;
    }

    /**
     * List setters check the value with Intrinsics.checkNotNullParameter and then keep the caller's list itself, not a
     * copy.
     */
    public final void setIns(@NotNull List<OItem> ins) {
        Intrinsics.checkNotNullParameter(ins, "<set-?>");
        this.ins = ins;
    }

    public final void setMous(@NotNull List<QmouItem> mous) {
        Intrinsics.checkNotNullParameter(mous, "<set-?>");
        this.mous = mous;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "<set-?>");
        this.sign = sign;
    }

    public final void setSname(@NotNull String sname) {
        Intrinsics.checkNotNullParameter(sname, "<set-?>");
        this.sname = sname;
    }

    /**
     * Stored without validation; 0 is also the starting value, so a 0 cannot tell an unset id from
     * one set to 0.
     */
    public final void setSqlId(int sqlId) {
        this.sqlId = sqlId;
    }

    public final void setVars(@NotNull List<ItemConfig> vars) {
        Intrinsics.checkNotNullParameter(vars, "<set-?>");
        this.vars = vars;
    }

    public final void setVersion(int version) {
        this.version = version;
    }
}
