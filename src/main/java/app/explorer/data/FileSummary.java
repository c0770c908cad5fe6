/*
 * Holder for a name, a URL and a path, each starting as an empty string.
 */
package app.explorer.data;

import org.jetbrains.annotations.NotNull;

public final class FileSummary {
    @NotNull
    public String name = "";
    @NotNull
    public String url = "";
    @NotNull
    public String path = "";
}
