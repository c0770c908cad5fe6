/*
 * Stores one named catalog as a LitePal row with a sort position. The constructor that takes a
 * name puts the catalog after the stored ones, while setPosition allows any reorder.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class QmCatalogSql extends LitePalSupport {
    private int id;
    @NotNull
    private String name = "";
    private int position;

    public QmCatalogSql() {

    }

    public QmCatalogSql(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
        // Position is the row count at construction: with 2 stored catalogs a new one gets 2. The
        // no-arg constructor leaves it 0.
        position = LitePal.count(QmCatalogSql.class);
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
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

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int value) {
        this.position = value;
    }
}
