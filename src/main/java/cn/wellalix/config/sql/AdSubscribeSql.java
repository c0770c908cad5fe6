/*
 * Holds one ad-rule subscription as a LitePal-mapped row, where each private field becomes a
 * column. The getters and setters only read and write those fields and run no logic. The string
 * fields start empty, and the Kotlin null checks in their setters keep them non-null, so callers
 * never need a null test.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

/**
 * 广告订阅
 */
public final class AdSubscribeSql extends LitePalSupport {
    /**
     * Row key; an int here, while most sibling row classes use long ids.
     */
    private int id;
    private long subscribeTime;     //订阅时间
    private boolean stop;           //是否暂停更新
    private int size;               //规则总数
    @NotNull
    private String name = "";
    /**
     * Any string is accepted, including an empty one; nothing here checks its format or
     * uniqueness.
     */
    @NotNull
    private String sign = "";
    @NotNull
    private String subscribeUrl = "";

    public final int getId() {
        return id;
    }


    public final long getSubscribeTime() {
        return subscribeTime;
    }


    public final boolean getStop() {
        return stop;
    }


    public final int getSize() {
        return size;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getSign() {
        return sign;
    }

    @NotNull
    public final String getSubscribeUrl() {
        return subscribeUrl;
    }


    public final void setId(int id) {
        this.id = id;
    }


    public final void setSubscribeTime(long subscribeTime) {
        this.subscribeTime = subscribeTime;
    }


    public final void setStop(boolean stop) {
        this.stop = stop;
    }


    public final void setSize(int size) {
        this.size = size;
    }

    public final void setName(@NotNull String name) {
        // Intrinsics.checkParameterIsNotNull throws on null, so name keeps a real string and never
        // becomes null.
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkParameterIsNotNull(sign, "<set-?>");
        this.sign = sign;
    }

    public final void setSubscribeUrl(@NotNull String subscribeUrl) {
        Intrinsics.checkParameterIsNotNull(subscribeUrl, "<set-?>");
        this.subscribeUrl = subscribeUrl;
    }
}
