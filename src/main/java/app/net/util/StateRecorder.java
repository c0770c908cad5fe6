/*
 * Base class that keeps a growing list of StateEntry records. addRecord builds an entry from its
 * three strings and passes it to appendEntry, which stamps the time and stores it.
 */
package app.net.util;

import java.util.concurrent.CopyOnWriteArrayList;

import app.net.state.StateEntry;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public abstract class StateRecorder {
    @NotNull
    public CopyOnWriteArrayList<StateEntry> states = new CopyOnWriteArrayList<StateEntry>();

    public void addRecord(@NotNull String name, @NotNull String msg, @NotNull String targetCode) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(targetCode, "targetCode");

        StateEntry state = new StateEntry();

        state.setName(name);
        state.setMessage(msg);
        Intrinsics.checkNotNullParameter(targetCode, "<set-?>");
        state.targetCode = targetCode;
        appendEntry(state);

    }

    public void appendEntry(@NotNull StateEntry state) {
        Intrinsics.checkNotNullParameter(state, "state");

        // Any timestamp already on the entry is overwritten, so the stored time is the time of
        // appending.
        state.timestamp = System.currentTimeMillis();
        this.states.add(state);

    }
}
