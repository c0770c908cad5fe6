/*
 * Contract for an object that owns a WebKt view: load or reload a URL, report the current URL,
 * expose the view, and pause or destroy it.
 */
package app.web.controller;

import cn.wellalix.page.web.WebKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WebController {

    public void loadUrl(@NotNull String url);

    public @Nullable String getUrl();

    public void reload();

    public @NotNull WebKt getWebView();

    void pause();

    void destroy();
}
