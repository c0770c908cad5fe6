/*
 * Stores one bookmark as a LitePal row with a type, a catalog number, strings for name, url, image
 * and value, a time and a sort position. Only setCatalog does more than assign: it fills an unset
 * position from the current number of stored bookmarks. Calling setPosition before setCatalog
 * keeps a chosen order; calling it after overrides the automatic one.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class Bookmark extends LitePalSupport {
    private long id;
    private int type;    // 记录类型;
    private int catalog; //目录
    @NotNull
    private String name = "";
    @NotNull
    private String url = "";
    @NotNull
    private String img = "";
    @NotNull
    private String value = "";
    private long time;
    private int position;  //排序字段

    public final long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getCatalog() {
        return this.catalog;
    }

    public final void setCatalog(int catalog) {
        this.catalog = catalog;
        //未设置排序时按现有记录数排序
        if (position == 0) {
            // With 5 bookmarks stored and position still 0, position becomes 5. The count covers
            // every catalog, not only this one. If the table is empty the count is 0, position
            // stays 0, and the next setCatalog call recounts.
            this.position = LitePal.count(Bookmark.class);
        }
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(@NotNull String url) {
        Intrinsics.checkParameterIsNotNull(url, "<set-?>");
        this.url = url;
    }

    @NotNull
    public final String getImg() {
        return this.img;
    }

    public final void setImg(@NotNull String img) {
        Intrinsics.checkParameterIsNotNull(img, "<set-?>");
        this.img = img;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    public final void setValue(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.value = value;
    }

    public final long getTime() {
        return this.time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final int getPosition() {
        return this.position;
    }

    /**
     * A nonzero value set here before setCatalog stops setCatalog from replacing it; a value of 0
     * lets setCatalog recount.
     */
    public final void setPosition(int position) {
        this.position = position;
    }
}
