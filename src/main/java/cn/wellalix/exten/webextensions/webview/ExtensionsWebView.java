/*
 * WebView that reports its content height each time a page finishes loading. The constructor
 * installs its own WebViewClient. Its onPageFinished passes getContentHeight() to the listener set
 * through setOnHeightChangeListener, if there is one, and then runs the default handling. A
 * listener set after a page has finished only hears about later loads.
 */
package cn.wellalix.exten.webextensions.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 用于获取指定网页高度,
 * 需要监听 加载完成回调
 */
public final class ExtensionsWebView extends WebView {

    @Nullable
    private Function1<? super Integer, Unit> onHeightChangeListener;

    public ExtensionsWebView(@NotNull Context context) {
        super(context);

        // If outside code calls setWebViewClient again, this client is replaced and the height
        // callback stops firing.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(@Nullable WebView view, @Nullable String url) {

                Function1<Integer, Unit> listener = getOnHeightChangeListener();
                if (listener != null) {
                    // The height is read at the moment the page finishes, and the listener's
                    // return value is ignored.
                    Unit out = listener.invoke(Integer.valueOf(getContentHeight()));
                }
                super.onPageFinished(view, url);
            }
        });
    }

    @Nullable
    public final Function1<Integer, Unit> getOnHeightChangeListener() {
        return (Function1<Integer, Unit>) onHeightChangeListener;
    }

    public final void setOnHeightChangeListener(@Nullable Function1<? super Integer, Unit> onHeightChangeListener) {
        this.onHeightChangeListener = onHeightChangeListener;
    }
}
