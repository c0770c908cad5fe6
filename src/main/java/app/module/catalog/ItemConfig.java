/*
 * Holds three non-null string settings, a list key, a name and a URL, each starting empty.
 */
package app.module.catalog;

import org.jetbrains.annotations.NotNull;

public final class ItemConfig {
    @NotNull
    public String listKey = "";

    @NotNull
    public String name = "";

    @NotNull
    public String url = "";
}
