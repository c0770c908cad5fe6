/*
 * Stores one entry as a LitePal row with a sign, name, searchMou, catalog name, icon, sort
 * position and version. Both constructors set position to the current row count, so a new entry
 * sorts after the stored ones. After construction the accessors only read and write fields, and
 * the string setters reject null.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class QmSql extends LitePalSupport {
    private long id;
    @NotNull
    private String sign;
    @NotNull
    private String name;
    @NotNull
    private String searchMou;
    /**
     * Holds a catalog by name as a plain string; nothing here checks it against stored
     * QmCatalogSql rows.
     */
    @NotNull
    private String catalogName;
    @NotNull
    private String icon;
    private int position;
    /**
     * Starts at 0, while Engine's version starts at 1.
     */
    private int version;

    public QmSql() {
        this.sign = "";
        this.name = "";
        this.searchMou = "";
        this.icon = "";
        this.catalogName = "";
        // Even the no-arg constructor runs a count query, so each instance built touches the
        // database; with 10 stored rows position starts at 10.
        this.position = LitePal.count(QmSql.class);
    }

    public QmSql(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.sign = "";
        this.name = "";
        this.searchMou = "";
        this.icon = "";
        this.catalogName = "";
        this.position = LitePal.count(QmSql.class);
        // name was set to "" above and is replaced here, so the result is the argument.
        this.name = name;
    }

    public final long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    @NotNull
    public final String getSign() {
        return this.sign;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkParameterIsNotNull(sign, "<set-?>");
        this.sign = sign;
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
    public final String getSearchMou() {
        return this.searchMou;
    }

    public final void setSearchMou(@NotNull String searchMou) {
        Intrinsics.checkParameterIsNotNull(searchMou, "<set-?>");
        this.searchMou = searchMou;
    }

    @NotNull
    public final String getIcon() {
        return this.icon;
    }

    public final void setIcon(@NotNull String icon) {
        Intrinsics.checkParameterIsNotNull(icon, "<set-?>");
        this.icon = icon;
    }

    public final int getPosition() {
        return this.position;
    }

    /**
     * Overrides the count-based position set in the constructor; nothing here checks for duplicate
     * positions.
     */
    public final void setPosition(int position) {
        this.position = position;
    }

    @NotNull
    public final String getCatalogName() {
        return this.catalogName;
    }

    public final void setCatalogName(@NotNull String catalogName) {
        Intrinsics.checkParameterIsNotNull(catalogName, "<set-?>");
        this.catalogName = catalogName;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

}
