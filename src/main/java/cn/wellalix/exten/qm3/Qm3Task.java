/*
 * Serializable record of one task's settings: a numeric id, a sign string, a base path, a VarStore
 * of variables and two further strings, each starting empty or zero. Besides getters and setters,
 * getFileAbsPath joins the base path with a relative name.
 */
package cn.wellalix.exten.qm3;

import engine.script.core.runtime.vars.VarStore;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class Qm3Task implements Serializable {
    private long qlId;

    @NotNull
    private String qlSign = "";

    @NotNull
    private String path = "";

    /**
     * A fresh VarStore is created for each task. getVars returns this instance, so variables
     * written through it stay with the task.
     */
    @NotNull
    private VarStore vars = new VarStore();

    @NotNull
    private String rQm = "";

    @NotNull
    private String rSearch = "";

    /**
     * Plain concatenation with no separator added. Base path "/data/qm/" with "main.js" gives
     * "/data/qm/main.js", but base "/data/qm" would give "/data/qmmain.js", so the base path has
     * to carry its own trailing slash.
     */
    @NotNull
    public final String getFileAbsPath(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        StringBuilder builder = new StringBuilder();
        builder.append(this.path);
        builder.append(path);
        return builder.toString();
    }

    @NotNull
    public final String getPath() {
        return this.path;
    }

    public final long getQlId() {
        return this.qlId;
    }

    @NotNull
    public final String getQlSign() {
        return this.qlSign;
    }

    @NotNull
    public final String getRQm() {
        return this.rQm;
    }

    @NotNull
    public final String getRSearch() {
        return this.rSearch;
    }

    @NotNull
    public final VarStore getVars() {
        return this.vars;
    }

    public final void setPath(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.path = path;
    }

    public final void setQlId(long qlId) {
        this.qlId = qlId;
    }

    public final void setQlSign(@NotNull String qlSign) {
        Intrinsics.checkNotNullParameter(qlSign, "<set-?>");
        this.qlSign = qlSign;
    }

    public final void setRQm(@NotNull String rQm) {
        Intrinsics.checkNotNullParameter(rQm, "<set-?>");
        this.rQm = rQm;
    }

    public final void setRSearch(@NotNull String rSearch) {
        Intrinsics.checkNotNullParameter(rSearch, "<set-?>");
        this.rSearch = rSearch;
    }

    public final void setVars(@NotNull VarStore vars) {
        Intrinsics.checkNotNullParameter(vars, "<set-?>");
        this.vars = vars;
    }
}
