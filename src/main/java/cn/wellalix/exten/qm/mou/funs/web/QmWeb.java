/*
 * Holds the settings for one web request as a serializable value object: a url that starts empty
 * and cannot be set to null, four optional strings (head, js, post, ua) that start null, and a
 * drefresh flag that starts false. Only setUrl checks its argument; the other setters store null
 * as given, so callers of getHead, getJs, getPost and getUa must handle null.
 */
package cn.wellalix.exten.qm.mou.funs.web;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class QmWeb implements Serializable {

    @Nullable
    private String head;

    @Nullable
    private String js;

    @Nullable
    private String post;

    @Nullable
    private String ua;

    @NotNull
    private String url = "";

    private boolean drefresh;

    public final boolean getDrefresh() {
        return this.drefresh;
    }

    @Nullable
    public final String getHead() {
        return this.head;
    }

    @Nullable
    public final String getJs() {
        return this.js;
    }

    @Nullable
    public final String getPost() { return this.post; }

    @Nullable
    public final String getUa() {
        return this.ua;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    public final void setDrefresh(boolean drefresh) {
        this.drefresh = drefresh;
    }

    public final void setHead(@Nullable String head) {
        this.head = head;
    }

    public final void setJs(@Nullable String js) {
        this.js = js;
    }

    public final void setPost(@Nullable String post) {
        this.post = post;
    }

    public final void setUa(@Nullable String ua) {
        this.ua = ua;
    }

    public final void setUrl(@NotNull String url) {
        // Rejecting null here keeps getUrl's non-null promise.
        Intrinsics.checkNotNullParameter(url, "<set-?>");
        this.url = url;
    }
}
