/*
 * A WebChromeClient for MWebView that passes progress and title changes to the view's WebEvent and
 * helper. It also answers JavaScript prompts, sends new-window requests through MWebView.newUrl,
 * starts the system file picker and shows page videos fullscreen on the activity's decor view.
 * customView, fullscreenVideoView and customViewCallback are set together in onShowCustomView and
 * cleared together in hideCustomView, so only one fullscreen video exists at a time.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.web1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.FullscreenVideoView;
import cn.nr19.browser.widget.cn.FullScreenTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.ui.page.web.web.core.WebEvent;

public class MWebViewChromeClient extends WebChromeClient {

    private Activity ctx;
    /**
     * Copied from the view at construction. onProgressChanged reads nWeb.nEvent live instead, so
     * the two can differ if the view's listener is later replaced.
     */
    private WebEvent nEvent;
    private MWebView nWeb;

    private FullscreenVideoView fullscreenVideoView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public MWebViewChromeClient(Activity ctx, MWebView wv) {
        super();
        this.ctx = ctx;
        nWeb = wv;
        nEvent = wv.nEvent;
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage c){
        // Returning false leaves console messages to the default handling.
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        nWeb.nEvent.onProgressChanged(view,newProgress);
        // At 100 % the finish hooks run here as well as in MWebViewClient.onPageFinished and after
        // onReceivedTitle, so ev_loadFinish can run more than once per page.
        if(newProgress == 100) {
            nWeb.nHelper.ev_loadFinish();
            nEvent.onPageFinished(view, view.getUrl());
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        nEvent.msgStateChange(title,view.getUrl());
        nWeb.nHelper.ev_loadFinish();
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url,
                                    String message, JsResult result) {
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {

        // Every prompt is confirmed at once so page scripts never wait on a dialog. When "File"
        // appears in the message or default value and the message is an http or https URL, that
        // URL is loaded in this view.
        if(defaultValue.contains("File") || message.contains("File")){
            result.confirm();
            String scheme = Uri.parse(message).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                nWeb.loadUrl(message);
            }
            return true;
        }
        result.confirm();
        return true;
    }

    /**
     * A temporary WebView is handed back through the transport so the page believes a window
     * opened. Its client catches the first navigation, sends the URL through nWeb.newUrl and the
     * event listener, and destroys the temporary view on a later main-loop turn, after the
     * callback has returned.
     */
    @Override
    public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
        WebView newWebView = new WebView(App.getCtx());
        WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
        newWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                nWeb.nEvent.shouldOverrideUrlLoading(view,url);
                nWeb.newUrl(url, null);
                MyApp.handler.post(view::destroy);
                return true;
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                nWeb.newUrl(request.getUrl().toString(),request);
                nWeb.nEvent.shouldOverrideUrlLoading(webView, request.getUrl().toString());
                MyApp.handler.post(view::destroy);
                return true;
            }
        });
        transport.setWebView(newWebView);
        message.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView webView) {
        M.log("onCloseWindow");
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is kept in the helper so the result of the request-code 8 picker can be
        // passed back to the page.
        nWeb.nHelper.mFilePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        MyApp.getAty().startActivityForResult(Intent.createChooser(intent, "File Browser"), 8);
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        try {
            // Falls back to the platform poster if the resource cannot be decoded.
            return BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_while);
        }catch (Exception e){
            return super.getDefaultVideoPoster();
        }
    }

    //支持视频
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // If a fullscreen view is already shown, the new request is refused at once by reporting
        // it hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The video view is wrapped in a FullscreenVideoView that fills the decor view, so it
        // covers the whole activity, including the browser UI.
        FrameLayout decorView = (FrameLayout)ctx.getWindow().getDecorView();
        fullscreenVideoView = new FullscreenVideoView(ctx);
        fullscreenVideoView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.addView(fullscreenVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customView = view;
        customViewCallback = callback;
        nWeb.isFullscreenIng = true;
        FullScreenTools.startFullScreen(ctx);
    }

    @Override
    public void onHideCustomView() {
        hideCustomView();
    }

    public void hideCustomView() {
        // The fullscreen flag is cleared even when no custom view is shown. The wrapper is removed
        // before the page is told the video is hidden, and the web view is made visible again.
        nWeb.isFullscreenIng = false;
        if (customView == null) {
            return;
        }
        FrameLayout decorView = (FrameLayout)ctx.getWindow().getDecorView();
        decorView.removeView(fullscreenVideoView);
        fullscreenVideoView = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        nWeb.setVisibility(View.VISIBLE);
        FullScreenTools.cancelFullScreen(ctx);
        App.change(null);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {

    }

}
