/*
 * WebChromeClient for an MWebView that passes progress, titles and errors on to the WebEvent given
 * through inin. While nEvent is null (before inin and after kill), the progress and title
 * callbacks do nothing beyond super, and onCreateWindow refuses new windows. On each progress
 * change it runs page scripts that report document.readyState and, from 20% on, the page HTML to
 * window.webmx. Popup windows get a throwaway WebView whose first navigation is redirected into
 * nWeb.newUrl. File picking goes through App.aty's activity-result listener, and fullscreen video
 * goes through Manager.
 */
package cn.nr19.mbrowser.frame.page.webview.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;

public class MWebViewChromeClient extends WebChromeClient {

    private Activity ctx;
    private MWebView nWeb;
    private WebEvent nEvent;
    /**
     * Holds the WebView's fullscreen callback from onShowCustomView until Manager reports that
     * fullscreen has ended.
     */
    private CustomViewCallback nCallback;

    public MWebViewChromeClient(Activity ctx, MWebView mWeb) {
        this.ctx = ctx;
        this.nWeb = mWeb;
    }

    /**
     * Until this is called, progress, title and popup events are not forwarded.
     */
    public void inin(WebEvent event) {
        nEvent = event;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if(nEvent == null) return;

        // Runs on every progress update, before the 20% check, so loadStateChange may be called
        // many times per page load.
        nWeb.evaluateJavascript("window.webmx.loadStateChange(document.readyState)");
        // 加载进度达到20%后，注入js，传回页面HTML
        if(newProgress >= 20) {
            App.getHandler().post(() -> {
                // The HTML script is posted rather than run inline. Because the check is ">= 20",
                // it runs again on every later update, including 100.
                view.evaluateJavascript("window.webmx.HasLoadComplete(document.getElementsByTagName('html')[0].innerHTML);", null);
            });
        }
        nEvent.onProgressChanged(view,newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if(nEvent == null) return;

        nEvent.onReceivedTitle(title,view.getUrl());
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        App.log("onJsPrompt");
        if(defaultValue.contains("File") || message.contains("File")) {
            result.confirm();
            String scheme = Uri.parse(message).getScheme();
            if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) nWeb.loadUrl(message);
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if(nEvent == null) return false;

        // The new WebView is handed back through the transport so the page's window.open succeeds.
        // Its client catches the first navigation, loads that URL in nWeb instead, and posts
        // destroy so the temporary view is not destroyed inside its own callback. Only the String
        // overload also notifies nEvent.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        WebView newWebView = new WebView(App.getCtx());
        newWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                App.log("showldOverrideUrlLoading",url);
                nEvent.shouldOverrideUrlLoading(webView,url);
                nWeb.newUrl(url,null);
                App.getHandler().post(webView::destroy);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest url) {
                App.log("new Url",url.getUrl().toString());
                nWeb.newUrl(url.getUrl().toString(),null);
                App.getHandler().post(webView::destroy);
                return true;
            }
        });
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        super.getVisitedHistory(callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Replaces App.aty's single result listener, so only the latest chooser receives a result.
        // A cancelled pick or a missing event sends null, which the WebView treats as no file
        // chosen; the callback must be answered either way, or later chooser requests stall.
        App.aty.nResultListener = (requestCode, resultCode, data) -> {
            if(filePathCallback == null) return;
            if(nEvent == null){ filePathCallback.onReceiveValue(null); return; }
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A single data URI replaces any ClipData list, so a result carrying both yields
                // one file.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            filePathCallback.onReceiveValue(results);
        };
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent destIntent = Intent.createChooser(intent, "File Browser");
        // Request code 8 is passed here, but the listener above does not check it.
        App.aty.startActivityForResult(destIntent, 8);
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Confirming and returning true lets the page unload without showing a leave-page dialog.
        result.confirm();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {

    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        try {
            // If decoding the resource throws, the WebView's own default poster is used instead.
            return BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_while);
        }catch (Exception e) {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks every console message as handled, so none reach the default
        // logging.
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show request while a fullscreen view exists closes the current one and does not
        // enter fullscreen, so the request acts as a toggle.
        if(Manager.getFullScreenView() != null) {
            Manager.closeFullScreen();
            return;
        }
        nCallback = callback;
        // When Manager reports that fullscreen has ended, the WebView is told through
        // onCustomViewHidden so the video returns to the page.
        Manager.startFullScreen(view, true, isFullScreen -> {
            if(!isFullScreen) {
                nCallback.onCustomViewHidden();
            }
        });
    }

    @Override
    public void onHideCustomView() {
        Manager.closeFullScreen();
    }

    /**
     * Drops every reference. Afterwards, callbacks guarded by nEvent return early.
     */
    public void kill() {
        nEvent = null;
        nWeb = null;
        nCallback = null;
        ctx = null;
    }
}
