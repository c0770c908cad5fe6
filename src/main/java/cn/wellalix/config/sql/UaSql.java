/*
 * Stores one named value with a sort position as a LitePal row. Unlike several sibling rows,
 * neither constructor computes position, so it stays 0 until setPosition is called.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class UaSql extends LitePalSupport {
    private long id;
    @NotNull
    private String name;
    @NotNull
    private String value;
    /**
     * Never derived from the row count here, so new entries share position 0 until callers number
     * them.
     */
    private int position;

    public UaSql() {
        this.name = "";
        this.value = "";
    }

    public UaSql(@NotNull String name, @NotNull String value) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(value, "value");
        // These empty assignments are replaced two lines later, so the fields end up holding the
        // arguments.
        this.name = "";
        this.value = "";
        this.name = name;
        this.value = value;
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

    public final void setName(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    public final void setValue(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.value = value;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

}
