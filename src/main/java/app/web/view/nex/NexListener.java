/*
 * Callbacks a parser run reports to: state changes with a message, a result per parser item with
 * its start time, item errors, and an optional VarHelper.
 */
package app.web.view.nex;

import cn.wellalix.config.type.State;
import cn.wellalix.utils.e2paresr.VarHelper;
import cn.wellalix.utils.net.nex.NexResultItem;
import cn.wellalix.utils.net.nex.jx.NexParserItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NexListener {

    void onStateChange(@NotNull State state, @NotNull String msg);

    void onResult(@NotNull NexParserItem item, long startTime, @NotNull NexResultItem result);

    @Nullable
    VarHelper getVarHelper();

    void onError(@NotNull NexParserItem item, @NotNull String msg);
}
