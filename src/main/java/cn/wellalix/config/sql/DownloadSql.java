/*
 * Stores one download task as a LitePal row: ids, byte progress, a state code, request details and
 * target location, plus an m3u8 flag with a numeric link. The accessors only read and write
 * fields, so any checks on progress or state values happen in the callers.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadSql extends LitePalSupport {
    /**
     * Four long fields share one declaration; cur and total have no bound checks, so cur may
     * exceed total or go negative here.
     */
    private long id, downloadId, cur, total;
    private int state;
    @NotNull
    private String downloadUrl = "", mimetype = "", headers = "", name = ""
            , dir = "";
    /**
     * The accessors for this flag are isM3u8() and setM3u8(), not getIsM3u8() or setIsM3u8().
     */
    private boolean isM3u8;
    /**
     * Plain int with no lookup logic here; 0 is its default when nothing sets it.
     */
    private int m3u8Id;

    public final long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final long getDownloadId() {
        return this.downloadId;
    }

    public final void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public final long getCur() {
        return this.cur;
    }

    public final void setCur(long cur) {
        this.cur = cur;
    }

    public final long getTotal() {
        return this.total;
    }

    public final void setTotal(long total) {
        this.total = total;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    @NotNull
    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    public final void setDownloadUrl(@NotNull String downloadUrl) {
        Intrinsics.checkParameterIsNotNull(downloadUrl, "<set-?>");
        this.downloadUrl = downloadUrl;
    }

    @NotNull
    public final String getMimetype() {
        return this.mimetype;
    }

    public final void setMimetype(@NotNull String mimetype) {
        Intrinsics.checkParameterIsNotNull(mimetype, "<set-?>");
        this.mimetype = mimetype;
    }

    @NotNull
    public final String getHeaders() {
        return this.headers;
    }

    public final void setHeaders(@NotNull String headers) {
        Intrinsics.checkParameterIsNotNull(headers, "<set-?>");
        this.headers = headers;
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
    public final String getDir() {
        return this.dir;
    }


    public final void setDir(@NotNull String dir) {
        Intrinsics.checkParameterIsNotNull(dir, "<set-?>");
        this.dir = dir;
    }

    public final boolean isM3u8() {
        return this.isM3u8;
    }

    public final void setM3u8(boolean isM3u8) {
        this.isM3u8 = isM3u8;
    }

    public final int getM3u8Id() {
        return this.m3u8Id;
    }

    public final void setM3u8Id(int m3u8Id) {
        this.m3u8Id = m3u8Id;
    }
}
