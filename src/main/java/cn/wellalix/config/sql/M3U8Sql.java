/*
 * Stores one m3u8 download task as a LitePal row: the stream url and headers, a temporary path
 * with a target directory and file name, a task id, progress counters, a state code and one free
 * string. Every accessor only reads or writes its field; the string setters reject null, so the
 * strings stay non-null and start empty.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class M3U8Sql extends LitePalSupport {
    /**
     * An int key here, while DownloadSql and most sibling rows use long ids.
     */
    private int id;
    @NotNull
    private String url = "";
    @NotNull
    private String headers = "";
    @NotNull
    private String tmpPath = "";
    @NotNull
    private String fileDir = "";
    @NotNull
    private String fileName = "";
    private long taskId;
    /**
     * curPos and totalSize are ints with no link between them; the setters accept negatives or a
     * curPos above totalSize. DownloadSql tracks the same kind of progress in longs.
     */
    private int curPos;
    private int totalSize;
    /**
     * An unchecked int; this class gives its values no meaning, so callers must agree on the
     * codes.
     */
    private int state;
    /**
     * A free string, empty by default; nothing here parses it.
     */
    @NotNull
    private String str = "";

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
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
    public final String getHeaders() {
        return this.headers;
    }

    public final void setHeaders(@NotNull String headers) {
        Intrinsics.checkParameterIsNotNull(headers, "<set-?>");
        this.headers = headers;
    }

    @NotNull
    public final String getTmpPath() {
        return this.tmpPath;
    }

    public final void setTmpPath(@NotNull String tmpPath) {
        Intrinsics.checkParameterIsNotNull(tmpPath, "<set-?>");
        this.tmpPath = tmpPath;
    }

    @NotNull
    public final String getFileDir() {
        return this.fileDir;
    }

    public final void setFileDir(@NotNull String fileDir) {
        Intrinsics.checkParameterIsNotNull(fileDir, "<set-?>");
        this.fileDir = fileDir;
    }

    @NotNull
    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(@NotNull String fileName) {
        Intrinsics.checkParameterIsNotNull(fileName, "<set-?>");
        this.fileName = fileName;
    }

    public final long getTaskId() {
        return this.taskId;
    }

    public final void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public final int getCurPos() {
        return this.curPos;
    }

    public final void setCurPos(int curPos) {
        this.curPos = curPos;
    }

    public final int getTotalSize() {
        return this.totalSize;
    }

    public final void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    @NotNull
    public final String getStr() {
        return this.str;
    }

    public final void setStr(@NotNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.str = str;
    }
}
