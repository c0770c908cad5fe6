/*
 * Stores a name, a domain and a boolean flag as one LitePal row, with id as the row identifier.
 * The no-argument constructor leaves both strings empty and can false, while the three-argument
 * one fills all three fields at once.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class WeizhiRecoredSql extends LitePalSupport {

    /**
     * Starts at 0; neither constructor sets it.
     */
    private long id;

    @NotNull
    private String name = "";

    @NotNull
    private String domain = "";

    /**
     * Defaults to false; only setCan or the three-argument constructor change it.
     */
    private boolean can;

    public final boolean getCan() {
        return can;
    }

    @NotNull
    public final String getDomain() {
        return domain;
    }

    public final long getId() {
        return id;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    public final void setCan(boolean can) {
        this.can = can;
    }

    public final void setDomain(@NotNull String domain) {
        Intrinsics.checkNotNullParameter(domain, "<set-?>");
        this.domain = domain;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public WeizhiRecoredSql() {
    }

    /**
     * Both strings go through Intrinsics.checkNotNullParameter before any field is assigned.
     */
    public WeizhiRecoredSql(@NotNull String name,@NotNull String domain,boolean can) {
        super();
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.name=name;
        this.domain=domain;
        this.can=can;
    }
}
