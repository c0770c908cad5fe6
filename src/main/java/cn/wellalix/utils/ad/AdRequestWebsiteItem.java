/*
 * Serializable pair of a host and a URL string, both empty rather than null until set; the setters
 * reject null and nothing checks that the host matches the URL.
 */
package cn.wellalix.utils.ad;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class AdRequestWebsiteItem implements Serializable {

    @NotNull
    private String host;
    @NotNull
    private String url;

    public AdRequestWebsiteItem() {
        this.url = "";
        this.host = "";
    }

    @NotNull
    public final String getHost() {
        return this.host;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    public final void setHost(@NotNull String host) {
        Intrinsics.checkNotNullParameter(host, "<set-?>");
        this.host = host;
    }

    public final void setUrl(@NotNull String url) {
        Intrinsics.checkNotNullParameter(url, "<set-?>");
        this.url = url;
    }
}
