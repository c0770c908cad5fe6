/*
 * Builds a WebView that loads a page and reports its HTML, or a load error, through a callback
 * taking a code, a source string and a header map. PageClient injects a script on page finish that
 * calls JsBridge.showSource under the name local_obj, and JsBridge reports code 0 with that HTML.
 */
package app.web.view;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class SourceWebView {

    public android.webkit.WebView webView;

    public final Function3<Integer, String, Map<String, String>, Unit> onLoadCallback;

    public SourceWebView(@NotNull android.content.Context context, @NotNull Function3<? super Integer, ? super String, ? super Map<String, String>, Unit> onLoadCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onLoadCallback, "onLoadCallback");
        // The wildcard parameter type is cast to the exact stored type so the bridge and
        // PageClient can invoke it with an Integer, a String and a map.
        this.onLoadCallback = (Function3<Integer, String, Map<String, String>, Unit>) onLoadCallback;
        android.webkit.WebView view = new android.webkit.WebView(context);
        this.webView = view;
        android.webkit.WebSettings settings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "webSettings");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(true);
        // The name local_obj must match the object that the injected script in PageClient calls.
        view.addJavascriptInterface(new JsBridge(), "local_obj");
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        settings.setSupportMultipleWindows(true);
        settings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        view.setWebChromeClient(new ChromeClient());
        view.setWebViewClient(new PageClient(this));
    }

    /**
     * Both overrides only check their arguments.
     */
    public final class ChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(@NotNull android.webkit.WebView view, int newProgress) {
            Intrinsics.checkNotNullParameter(view, "view");
        }

        @Override
        public void onReceivedTitle(@NotNull android.webkit.WebView view, @NotNull String title) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(title, "title");
        }
    }

    public final class JsBridge {
        @android.webkit.JavascriptInterface
        public final void showSource(@NotNull String html) {
            Intrinsics.checkNotNullParameter(html, "html");
            // Headers are always null on this path.
            onLoadCallback.invoke(Integer.valueOf(0), html, null);
        }
    }

}
