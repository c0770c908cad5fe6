/*
 * Base web callback class whose methods all do nothing or return false, so a subclass overrides
 * only the events it needs. The events cover page load, errors, URL and title changes, progress,
 * resource loads, ad counts, external-app links, element debugging, colour changes and scrolling.
 */
package app.web.listener;

import android.view.View;

import cn.wellalix.page.web.c.WebResItem;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebEventListener {
    public void onStart() {
    }

    public void onFinished(@Nullable View webView, @Nullable String url) {
    }

    public void onReceivedError(@Nullable View webView, @Nullable WebResourceRequest request, @Nullable WebResourceError error) {
    }

    /**
     * The base version returns false and has no other effect.
     */
    public boolean onNewUrl(@Nullable View webView, @NotNull String url, @NotNull String referer) {
        return false;
    }

    public void onReceivedTitle(@NotNull String title, @Nullable String url) {
    }

    public void onProgressChanged(@Nullable View webView, int newProgress) {

    }

    public void onLoadRes(@NotNull WebResItem resItem, @Nullable Map<String, String> header) {
    }

    public void onInterceptAdSizeChange(int size) {

    }

    public void onOpenThireApp(@NotNull String url) {
    }

    public void openElementDebugMode(boolean isEnable) {
    }

    public void colorChanged(int color, int img) {
    }

    public void scrollToTop() {

    }

    public void scrollToBottom() {

    }

    public void scroll(float dx, float dy) {

    }
}
