/*
 * Serializable top-level record with name, info, sign, home and search strings, a version, a
 * coreId, an optional icon, a baseUrl flag, a list of asset strings and two maps: mou from string
 * to integer and val from string to string. Each non-null field starts as an empty string or an
 * empty collection and its setter rejects null, so only icon can read back null.
 */
package cn.wellalix.exten.qm.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class QmItemMainJson  implements Serializable {

    private int version;

    @NotNull
    private String name = "";

    @NotNull
    private String info = "";

    @NotNull
    private String sign = "";

    /**
     * Starts at 21 rather than 0, so getCoreId on a new instance returns 21 until setCoreId
     * changes it.
     */
    private int coreId = 21;

    /**
     * HashMap keeps one value per key, so putting a key twice overwrites the first value, and
     * iteration order is unrelated to insertion order.
     */
    @NotNull
    private Map<String,Integer> mou = new HashMap<>();

    /**
     * Same HashMap rules as mou; get returns null both for a missing key and for a key mapped to
     * null.
     */
    @NotNull
    private Map<String,String> val = new HashMap<>();

    @Nullable
    private String icon;

    @NotNull
    private String home = "";

    @NotNull
    private String search = "";

    private boolean baseUrl;

    /**
     * Starts as an empty ArrayList; duplicates and order are kept as added.
     */
    @NotNull
    private List<String> assets = new ArrayList<>();


    @NotNull
    public final List<String> getAssets() {
        return assets;
    }

    public final boolean getBaseUrl() {
        return baseUrl;
    }

    public final int getCoreId() {
        return coreId;
    }

    @NotNull
    public final String getHome() {
        return home;
    }

    @Nullable
    public final String getIcon() {
        return icon;
    }

    @NotNull
    public final String getInfo() {
        return info;
    }

    @NotNull
    public final Map<String,Integer> getMou() {
        return mou;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getSearch() {
        return search;
    }

    @NotNull
    public final String getSign() {
        return sign;
    }

    @NotNull
    public final Map<String,String> getVal() {
        return val;
    }

    public final int getVersion() {
        return version;
    }

    public final void setAssets(@NotNull List<String> assets) {
        Intrinsics.checkNotNullParameter(assets, "<set-?>");
        this.assets = assets;
    }

    public final void setBaseUrl(boolean baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setCoreId(int coreId) {
        this.coreId = coreId;
    }

    public final void setHome(@NotNull String home) {
        Intrinsics.checkNotNullParameter(home, "<set-?>");
        this.home = home;
    }

    public final void setIcon(@Nullable String icon) {
        this.icon = icon;
    }

    public final void setInfo(@NotNull String info) {
        Intrinsics.checkNotNullParameter(info, "<set-?>");
        this.info = info;
    }

    /**
     * Swaps in the caller's map object rather than merging into the current one, so the earlier
     * entries are dropped.
     */
    public final void setMou(@NotNull Map<String,Integer> mou) {
        Intrinsics.checkNotNullParameter(mou, "<set-?>");
        this.mou = mou;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setSearch(@NotNull String search) {
        Intrinsics.checkNotNullParameter(search, "<set-?>");
        this.search = search;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "<set-?>");
        this.sign = sign;
    }

    public final void setVal(@NotNull Map<String,String> val) {
        Intrinsics.checkNotNullParameter(val, "<set-?>");
        this.val = val;
    }

    public final void setVersion(int version) {
        this.version = version;
    }
}
