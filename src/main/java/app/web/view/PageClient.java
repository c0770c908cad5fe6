/*
 * Watches page loads for the WebView of a SourceWebView and reports through the owner's
 * onLoadCallback. Load errors report the error code with an empty source. A finished page runs a
 * script that hands the html element's inner HTML to the local_obj bridge, which reports it with
 * code 0. Links whose scheme is not http or https are kept out of the WebView.
 */
package app.web.view;

import android.graphics.Bitmap;

import app.ui.StringUtilsKt;
import app.ui.UrlParser;

import java.util.regex.Pattern;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.ui.AppUtils2;
import kotlin.jvm.internal.Intrinsics;

public final class PageClient extends android.webkit.WebViewClient {

    public final SourceWebView owner;

    @Override
    public void onReceivedError(@NotNull android.webkit.WebView view, int errorCode, @NotNull String description, @NotNull String failingUrl) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(failingUrl, "failingUrl");
        // The error code is the only payload: the source is empty, headers are null, and the
        // description and failing URL are dropped.
        this.owner.onLoadCallback.invoke(Integer.valueOf(errorCode), "", null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(@NotNull android.webkit.WebView view, @Nullable String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        String scheme;
        // Only a plain scheme before ':' counts; anything else is treated as no scheme
        if (AppUtils2.isEmpty(url) || (scheme = StringUtilsKt.substringBefore(url, ":")) == null
                || StringsKt.contains(scheme, "/", false) || StringsKt.contains(scheme, "?", false)
                || StringsKt.contains(scheme, "=", false) || StringsKt.contains(scheme, ".", false)) {
            scheme = "";
        }

        boolean isHttp = false;
        if (Intrinsics.areEqual(scheme, "https?")) {
            isHttp = true;
        } else {
            try {
                isHttp = Pattern.compile("https?", 2).matcher(scheme).find();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Non-http(s) schemes are not loaded by the WebView
        return !isHttp;
    }

    @Override
    public void onPageFinished(@NotNull android.webkit.WebView view, @Nullable String url) {
        Intrinsics.checkNotNullParameter(view, "view");

        // Depends on the bridge being registered as local_obj; the call goes through showSource to
        // the owner's callback.
        view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(@NotNull android.webkit.WebView view, @Nullable String url, @Nullable Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(view, "view");
    }

    @Override
    @Nullable
    public android.webkit.WebResourceResponse shouldInterceptRequest(@NotNull android.webkit.WebView view, @NotNull android.webkit.WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        String url = request.getUrl().toString();
        Intrinsics.checkNotNullExpressionValue(url, "request.url.toString()");
        String extension = UrlParser.getExtension(url);

        // Requests for css or ico files return null without asking the superclass; every other
        // request is left to the superclass.
        return !Intrinsics.areEqual(extension, "css") && !Intrinsics.areEqual(extension, "ico") ? super.shouldInterceptRequest(view, request) : null;
    }

    @Override
    @Nullable
    public android.webkit.WebResourceResponse shouldInterceptRequest(@NotNull android.webkit.WebView view, @Nullable String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        return super.shouldInterceptRequest(view, url);
    }

    public PageClient(SourceWebView owner) {
        this.owner = owner;
    }

}
