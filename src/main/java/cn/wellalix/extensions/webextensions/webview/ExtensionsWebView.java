/*
 * WebView that reports its content height to an optional listener after each page finishes
 * loading. The constructor installs the client that makes the report. The listener is read when
 * each load ends, so one set after construction still takes effect.
 */
package cn.wellalix.extensions.webextensions.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ExtensionsWebView extends WebView {
    @Nullable
    private Function1<? super Integer, Unit> onHeightChangeListener;

    public ExtensionsWebView(@NotNull Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        // WebView holds a single client, so a later setWebViewClient call replaces this one and
        // the height reports stop.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(@Nullable WebView view, @Nullable String url) {
                // Read on each page finish, so a listener set or cleared later applies to the next
                // load; a null listener means nothing is reported.
                Function1<Integer, Unit> onHeightChangeListener = getOnHeightChangeListener();
                if (onHeightChangeListener != null) {
                    onHeightChangeListener.invoke(getContentHeight());
                }
                super.onPageFinished(view, url);
            }
        });
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public final Function1<Integer, Unit> getOnHeightChangeListener() {
        // The cast is sound because a function that accepts any supertype of Integer also accepts
        // an Integer.
        return (Function1<Integer, Unit>) onHeightChangeListener;
    }

    public final void setOnHeightChangeListener(@Nullable Function1<? super Integer, Unit> onHeightChangeListener) {
        this.onHeightChangeListener = onHeightChangeListener;
    }


}
