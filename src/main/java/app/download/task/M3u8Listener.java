/*
 * Callback contract for an M3u8Task: start, failure with a message, and progress as current out of
 * total.
 */
package app.download.task;

import cn.wellalix.utils.m3u8.M3u8Task;

import org.jetbrains.annotations.NotNull;

public abstract class M3u8Listener {

  public abstract void onStart(@NotNull M3u8Task task);

  public abstract void onError(@NotNull M3u8Task task, @NotNull String message);

  public abstract void onProgress(@NotNull M3u8Task task, int current, int total);

}
