/*
 * Stores one home-screen item as a LitePal row with a name, url, image, text and colour pair, and
 * a sort position. Each constructor that takes arguments, and add(), sets position to the current
 * row count, so a new item sorts after the ones already stored. The no-arg constructor leaves
 * position 0 and every string empty.
 */
package cn.wellalix.config.sql;

import android.graphics.Color;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class HomeItemSql extends LitePalSupport {
    private long id;
    @NotNull
    private String name = "";
    @NotNull
    private String url = "";
    @NotNull
    private String icon = "";
    @NotNull
    private String iText = "";
    /**
     * Packed ARGB colour int, as returned by Color.parseColor; 0 when not set.
     */
    private int iColor;
    private int position;

    /**
     * Leaves position 0, unlike the other constructors, which query the row count.
     */
    public HomeItemSql() {

    }


    public HomeItemSql(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        // Position is the row count at construction: with 3 stored items this one gets 3. Engine
        // uses count plus one, so the two tables number differently.
        position = LitePal.count(HomeItemSql.class);
        this.name = name;
    }

    public HomeItemSql(@NotNull String name, @NotNull String url, @NotNull String img) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(img, "img");
        position = LitePal.count(HomeItemSql.class);
        this.name = name;
        this.url = url;
        this.icon = img;
    }

    public HomeItemSql(@NotNull String name, @NotNull String url, @NotNull String iText, @NotNull String iColor) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(iText, "iText");
        Intrinsics.checkParameterIsNotNull(iColor, "iColor");
        position = LitePal.count(HomeItemSql.class);
        this.name = name;
        this.url = url;
        this.iText = iText;
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else, so a bad colour string makes this constructor
        // throw.
        this.iColor = Color.parseColor(iColor);
    }

    /**
     * Re-reads the row count into position and returns this for chaining; if rows were saved since
     * construction, the item moves to the new end, for example from 3 to 6.
     */
    @NotNull
    public final HomeItemSql add() {
        position = LitePal.count(HomeItemSql.class);
        return this;
    }

    public final int getIColor() {
        return this.iColor;
    }

    public final void setIColor(int iColor) {
        this.iColor = iColor;
    }

    @NotNull
    public final String getIText() {
        return this.iText;
    }

    public final void setIText(@NotNull String iText) {
        Intrinsics.checkParameterIsNotNull(iText, "<set-?>");
        this.iText = iText;
    }


    @NotNull
    public final String getIcon() {
        return this.icon;
    }

    public final void setIcon(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.icon = value;
    }

    public final long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final void setName(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.name = value;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int value) {
        this.position = value;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.url = value;
    }
}
