/*
 * Stores one video entry as a LitePal row: identifying strings, two JSON payloads kept as raw
 * text, and numbers for where playback stands. Nothing here parses playListJson or p2Json or
 * checks the positions against them, so callers own both the text format and the consistency
 * between the numbers and the lists. Every accessor only reads or writes its field, and the string
 * setters reject null.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class VideoSql extends LitePalSupport {
    private long id;
    @NotNull
    private String sign = "";
    @NotNull
    private String name = "";
    @NotNull
    private String info = "";
    @NotNull
    private String url = "";
    /**
     * Kept as raw text and empty by default; an empty string is not valid JSON, so readers must
     * handle the unset case.
     */
    @NotNull
    private String playListJson = "";
    /**
     * Same rules as playListJson: raw text, empty by default, never parsed here.
     */
    @NotNull
    private String p2Json = "";
    /**
     * A plain int with no bounds check against the play list; if playListJson changes, this value
     * is kept as it is.
     */
    private int curCatalogPosition;
    /**
     * Like curCatalogPosition, unchecked and kept when the list text changes.
     */
    private int curPlayPosition;
    /**
     * A long with no unit fixed here; 0 when unset.
     */
    private long curPlayProgress;
    /**
     * These two longs are stored as given; nothing here links them to other rows.
     */
    private long historyRecord;
    private long bookmarkRecord;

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
    public final String getInfo() {
        return this.info;
    }

    public final void setInfo(@NotNull String info) {
        Intrinsics.checkParameterIsNotNull(info, "<set-?>");
        this.info = info;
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
    public final String getPlayListJson() {
        return this.playListJson;
    }

    public final void setPlayListJson(@NotNull String playListJson) {
        Intrinsics.checkParameterIsNotNull(playListJson, "<set-?>");
        this.playListJson = playListJson;
    }

    @NotNull
    public final String getP2Json() {
        return this.p2Json;
    }

    public final void setP2Json(@NotNull String p2Json) {
        Intrinsics.checkParameterIsNotNull(p2Json, "<set-?>");
        this.p2Json = p2Json;
    }


    public final int getCurCatalogPosition() {
        return this.curCatalogPosition;
    }

    public final void setCurCatalogPosition(int curCatalogPosition) {
        this.curCatalogPosition = curCatalogPosition;
    }

    public final int getCurPlayPosition() {
        return this.curPlayPosition;
    }

    public final void setCurPlayPosition(int curPlayPosition) {
        this.curPlayPosition = curPlayPosition;
    }

    public final long getCurPlayProgress() {
        return this.curPlayProgress;
    }

    public final void setCurPlayProgress(long curPlayProgress) {
        this.curPlayProgress = curPlayProgress;
    }

    public final long getHistoryRecord() {
        return this.historyRecord;
    }

    public final void setHistoryRecord(long historyRecord) {
        this.historyRecord = historyRecord;
    }

    public final long getBookmarkRecord() {
        return this.bookmarkRecord;
    }

    public final void setBookmarkRecord(long bookmarkRecord) {
        this.bookmarkRecord = bookmarkRecord;
    }
}
