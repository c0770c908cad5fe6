/*
 * Holds two strings, head and body, as a serializable value object; both start empty and their
 * setters throw at once on null, so both getters always return a string.
 */
package cn.wellalix.exten.qm.mou.funs.html;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class QmHtml implements Serializable {

    @NotNull
    private String head = "";

    @NotNull
    private String body = "";

    @NotNull
    public final String getBody() {
        return this.body;
    }

    @NotNull
    public final String getHead() {
        return this.head;
    }

    public final void setBody(@NotNull String body) {
        // The Kotlin runtime check throws at once on a null argument, before the field is touched.
        Intrinsics.checkNotNullParameter(body, "<set-?>");
        this.body = body;
    }

    public final void setHead(@NotNull String head) {
        Intrinsics.checkNotNullParameter(head, "<set-?>");
        this.head = head;
    }
}
