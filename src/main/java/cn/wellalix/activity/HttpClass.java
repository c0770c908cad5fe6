/*
 * Holds the parts of an HTTP request as a serializable value: a url, a post map and a head map,
 * all nullable, starting null and read or replaced through plain accessors.
 */
package cn.wellalix.activity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class HttpClass implements Serializable {

    @Nullable
    private String url;

    /**
     * Declared as HashMap while head accepts any Map, so callers must pass a HashMap here.
     */
    @Nullable
    private HashMap<String, String> post;

    @Nullable
    private Map<String, String> head;

    @Nullable
    public final String getUrl() {
        return url;
    }

    public final void setUrl(@Nullable String url) {
        this.url = url;
    }
    @Nullable
    public final HashMap<String, String> getPost() {
        return post;
    }

    public final void setPost(@Nullable HashMap<String, String> post) {
        this.post = post;
    }

    @Nullable
    public final Map<String, String> getHead() {
        return head;
    }

    public final void setHead(@Nullable Map<String, String> head) {
        this.head = head;
    }


}
