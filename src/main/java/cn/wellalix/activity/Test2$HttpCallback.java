/*
 * Carries the same HTTP result fields as HttpCallback: an int state, a message, a code and a
 * header map, all serializable. The string fields start empty and the header map starts as a new
 * HashMap.
 */
package cn.wellalix.activity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

/**
 * http 请求回调数据
 */
public final class Test2$HttpCallback implements Serializable {
    private int state;

    @NotNull
    private String msg = "";

    @NotNull
    private String code = "";

    @NotNull
    private Map<String, String> head = new HashMap();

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
        // Each object-typed setter rejects null through Intrinsics, which throws before the field
        // changes. Because the fields also start non-null, they keep a non-null value.
        Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

    public final void setHead(@NotNull Map<String, String> head) {
        Intrinsics.checkNotNullParameter(head, "<set-?>");
        this.head = head;
    }

    public final void setMsg(@NotNull String msg) {
        Intrinsics.checkNotNullParameter(msg, "<set-?>");
        this.msg = msg;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
