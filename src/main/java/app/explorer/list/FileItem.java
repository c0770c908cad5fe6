/*
 * Row model for the extension file list: a type that defaults to directory, a name and a path that
 * default to empty strings, and an expanded flag; the setters reject null.
 */
package app.explorer.list;

import cn.wellalix.exten.webextensions.filelist.ExtensionsFileType;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class FileItem {
    @NotNull
    public ExtensionsFileType type = ExtensionsFileType.dir;
    @NotNull
    public String name = "";
    @NotNull
    public String path = "";

    /**
     * FileListAdapter reads this flag: directories show the open folder icon, and files get the
     * alternate background.
     */
    public boolean expanded;

    public final void setType(@NotNull ExtensionsFileType type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setPath(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.path = path;
    }
}
