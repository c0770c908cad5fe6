/*
 * Holds one entry of a video play list, made of a display name, a URL and a selection flag, all
 * changeable through setters. It implements Serializable, and both strings start as empty strings
 * rather than null.
 */
package cn.wellalix.page.videoplayer.list;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class VideoPlayListItem implements Serializable {
    private boolean isSelect;

    @NotNull
    private String name;
    @NotNull
    private String url;

    public VideoPlayListItem() {
        this.name = "";
        this.url = "";
    }

    /**
     * A name-only entry gets an empty URL through the two-argument constructor.
     */
    public VideoPlayListItem(@NotNull String name) {
        this(name, "");
    }

    /**
     * The empty-string assignments are overwritten at once by the arguments.
     */
    public VideoPlayListItem(@NotNull String name, @NotNull String url) {
        this.name = "";
        this.url = "";
        this.name = name;
        this.url = url;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    public final boolean isSelect() {
        return this.isSelect;
    }

    public final void setName(@NotNull String name) {
        this.name = name;
    }

    public final void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public final void setUrl(@NotNull String url) {
        this.url = url;
    }
}
