/*
 * Plain mutable holder pairing a display name with a URL and an optional string-to-string header
 * map; the no-argument constructor leaves both strings empty rather than null.
 */
package app.data.model;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NamedUrl {
    @NotNull
    public String url;
    @NotNull
    public String name;
    @Nullable
    public Map<String, String> headers;

    public NamedUrl() {
        this.url = "";
        this.name = "";
    }

    /**
     * Arguments come name first, then url, the reverse of the field order; headers stays null when
     * none are given.
     */
    public NamedUrl(@NotNull String name, @NotNull String url, @Nullable Map<String, String> headers) {
        this.url = "";
        this.name = "";
        this.url = url;
        this.name = name;
        this.headers = headers;
    }
}
