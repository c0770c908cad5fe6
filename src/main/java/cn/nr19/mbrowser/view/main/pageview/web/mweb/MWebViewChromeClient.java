/*
 * Handles WebView chrome events for an MWebView and passes most of them on to an optional
 * WebEvent. The constructor keeps the context and view, and inin attaches the event sink
 * afterwards, so events before that call reach only the built-in logic. Progress and page-state
 * changes run script hooks in the page. Popup windows, file choosing and fullscreen video are
 * routed back into the owning MWebView, the browser activity or Manager. kill drops every
 * reference, and the null checks in each callback turn later calls into no-ops.
 */
package cn.nr19.mbrowser.view.main.pageview.web.mweb;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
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
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.State;

public class MWebViewChromeClient extends WebChromeClient {
    private MWebView nWeb;
    private WebEvent nEvent;
    /**
     * Kept from onShowCustomView so that the fullscreen listener can later tell the WebView its
     * custom view was hidden.
     */
    private CustomViewCallback nCallback;
    private Context ctx;

    public MWebViewChromeClient(Context ctx, MWebView nWeb){
        this.ctx = ctx;
        this.nWeb = nWeb;
    }

    public void inin(WebEvent nEvent){
        this.nEvent = nEvent;
    }

    @Override
    public void onProgressChanged(WebView b,int progress) {
        super.onProgressChanged(b,progress);
        if(nWeb == null) return;
        // While the view is in State.ing, the readyState hook runs on every progress tick.
        // Otherwise it runs only once progress reaches 100, together with the adCodeGet call that
        // passes the page's html markup out.
        if(nWeb.getState() == State.ing){
            nWeb.evaluateJavascript("window.mbrowser.loadStateChange(document.readyState)");
        } else {
            if(progress == 100){
                nWeb.evaluateJavascript("window.mbrowser.loadStateChange(document.readyState)");
                nWeb.evaluateJavascript("window.webmx.adCodeGet(document.getElementsByTagName('html')[0].innerHTML);");
            }
        }

        if(nEvent != null){
            nEvent.onProgressChanged(b,progress);
        }

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if(nEvent != null){
            nEvent.onReceivedTitle(title,view.getUrl());
        }
    }



    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A prompt whose message or default value contains "File" is answered at once, and its
        // message is treated as a URL. For example, a message with an https scheme is loaded in
        // nWeb, while any other scheme is confirmed and dropped. All other prompts get the default
        // handling.
        if(defaultValue.contains("File") || message.contains("File")){
            result.confirm();
            String scheme = Uri.parse(message).getScheme();
            if(nWeb!=null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)))nWeb.loadUrl(message);
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false without a WebEvent refuses the popup.
        if(nEvent == null){
            return false;
        }
        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
        // A throwaway WebView is handed to the transport. Its first navigation is captured and
        // sent to nWeb.newUrl instead of opening a real window.
        WebView mWebView = new WebView(App.getCtx());

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                nEvent.shouldOverrideUrlLoading(view,url);
                if(nWeb!=null)nWeb.newUrl(url, null);
                // Destroying is posted to the handler rather than done inline, so the view is not
                // torn down inside its own callback.
                App.getHandler().post(view::destroy);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if(nWeb!=null)nWeb.newUrl(request.getUrl().toString(), null);
                App.getHandler().post(view::destroy);
                return true;
            }

        });


        transport.setWebView(mWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Confirms at once, so pages leave without showing a before-unload dialog.
        result.confirm();
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        try{
            // Falls back to the WebView default poster if decoding the resource throws.
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
                    R.mipmap.ic_while);
            return bitmap;
        } catch (Exception e){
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
    public void onPermissionRequest(PermissionRequest request) {
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    /**
     * Left empty, so a page's request to close its window has no effect.
     */
    @Override
    public void onCloseWindow(WebView window) {
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show request while a fullscreen view exists only closes the current one and
        // does not show the new view.
        if(Manager.getFullScreenView() != null){
            Manager.closeFullScreen();
            return;
        }
        nCallback = callback;
        Manager.startFullScreen(view, true,isFullscreen -> {
            // Only the closing transition (false) reports onCustomViewHidden, and only while a
            // callback is still held.
            if(!isFullscreen && nCallback!=null){
                // 全屏关闭事件（常规逻辑）
                nCallback.onCustomViewHidden();
            }
        });
    }

    @Override
    public void onHideCustomView() {
        Manager.closeFullScreen();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks every console message as handled, so none reach the default WebView
        // logging.
        return true;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        super.getVisitedHistory(callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The result handler is stored on the browser activity before the chooser starts with
        // request code 8. It must be in place when the activity result arrives.
        App.browserAty.nResultListener = (requestCode,resultCode,data)->{
            if(filePathCallback == null) return;
            // Without a WebEvent the chooser still completes, but with no files.
            if(nEvent == null){ filePathCallback.onReceiveValue(null); return; }
            Uri[] results = null;
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // With three picked items and no data string the result has three Uris. When a
                    // data string is also present, it replaces the clip list with a single Uri.
                    if(clipData != null){
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if(dataString != null){
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // A cancelled or failed pick delivers null. The callback is answered in every case, as
            // WebView expects.
            filePathCallback.onReceiveValue(results);
        };
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        App.browserAty.startActivityForResult(Intent.createChooser(i, "File Browser"), 8);
        return true;
    }

    /**
     * Clears all references. Later callbacks then stop at their null checks.
     */
    public void kill(){
        nEvent = null;
        nWeb = null;
        nCallback = null;
        ctx = null;
    }
}
