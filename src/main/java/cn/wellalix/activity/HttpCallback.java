/*
 * Holds the outcome of an HTTP request as a plain serializable bean: an int state, a message, a
 * code string and a header map. Each value is read and replaced through its own getter and setter.
 */
package cn.wellalix.activity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * http 请求回调数据
 */
public final class HttpCallback implements Serializable {
    private int state;

    @NotNull
    private String msg = "";

    @NotNull
    private String code = "";

    /**
     * Starts as an empty HashMap. getHead returns the stored map itself, so edits made through it
     * change this object.
     */
    @NotNull
    private Map<String, String> head = new HashMap<>();

    @NotNull
    public final String getCode() {
        return this.code;
    }

    @NotNull
    public final Map<String, String> getHead() {
        return this.head;
    }

    @NotNull
    public final String getMsg() {
        return this.msg;
    }

    public final int getState() {
        return this.state;
    }

    public final void setCode(@NotNull String code) {
        this.code = code;
    }

    public final void setHead(@NotNull Map<String, String> head) {
        this.head = head;
    }

    public final void setMsg(@NotNull String msg) {
        this.msg = msg;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
