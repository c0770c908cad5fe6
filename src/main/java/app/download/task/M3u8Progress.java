/*
 * Mutable progress snapshot: a message plus current and total counts.
 */
package app.download.task;

import org.jetbrains.annotations.NotNull;

public final class M3u8Progress {
  @NotNull
  public String message="";
  public int current;
  public int total;
}
