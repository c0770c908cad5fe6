/*
 * One recorded state: a name, a message, a target code and the time it was stored; the setters
 * reject null.
 */
package app.net.state;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class StateEntry {
    /**
     * StateRecorder.appendEntry fills this with System.currentTimeMillis; no setter here sets it.
     */
    public long timestamp;
    @NotNull
    public String name = "";
    @NotNull
    public String message = "";
    @NotNull
    public String targetCode = "";

    public final void setMessage(@NotNull String message) {
        Intrinsics.checkNotNullParameter(message, "<set-?>");
        this.message = message;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }
}
