/*
 * Stores one card catalog entry as a LitePal row with a name, url, type and sort position. The
 * setters only assign, and the Kotlin null checks keep name and url non-null.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class CardCatalogSql extends LitePalSupport {
    private long id;
    @NotNull
    private String name = "";
    @NotNull
    private String url = "";
    private int type;
    /**
     * Unlike Bookmark and Engine, nothing here fills position automatically; it stays 0 until
     * setPosition is called.
     */
    private int position;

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


    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getPosition() {
        return this.position;
    }


    public final void setPosition(int position) {
        this.position = position;
    }
}
