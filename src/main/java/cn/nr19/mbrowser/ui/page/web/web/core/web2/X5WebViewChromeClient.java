/*
 * Chrome client for X5WebView that passes progress and titles to WebEvent and the helper, answers
 * every JavaScript dialog without showing it, turns window.open into a navigation of the main
 * view, and opens the system file picker. It is built in X5WebView.inin after nEvent is assigned,
 * so the captured nEvent is the live one.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.web2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;

import androidx.annotation.RequiresApi;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.ui.page.web.web.core.WebEvent;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewChromeClient extends WebChromeClient {

    private X5WebView nWeb;
    private Activity ctx;
    private WebEvent nEvent;

    public X5WebViewChromeClient(Activity ctx, X5WebView nWeb) {
        this.ctx = ctx;
        this.nWeb = nWeb;
        // Copied once here; onReceivedTitle uses this copy, while the other callbacks read
        // nWeb.nEvent each time.
        this.nEvent = nWeb.nEvent;
    }

    @Override
    public void onReceivedIcon(WebView arg0, Bitmap arg1) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
        // 行为事件
        super.onProgressChanged(view, newProgress);
        nWeb.nEvent.onProgressChanged(view,newProgress);
        // Progress 100 counts as the end of the page: the helper finishes first, then the listener
        // gets the title.
        if (newProgress==100){

            nWeb.nHelper.ev_loadFinish();
            nWeb.nEvent.onPageFinished(view,view.getTitle());
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        nEvent.msgStateChange(s,webView.getUrl());
    }

    /**
     * @param view
     * @param url
     * @param defaultValue
     * @param result
     * 处理 MB 浏览器独特 GET 请求处理
     * @return
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Prompts whose message or default value contains "File" are confirmed, and the message is
        // loaded in the main view if it is an http or https URL. All other prompts are confirmed
        // with no value.
        if (defaultValue.contains("File") || message.contains("File")){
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

    // dialog
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
        result.confirm();
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // False leaves console messages to the default handling.
        return false;
    }

    @Override
    public boolean onCreateWindow(WebView view, final boolean isDialog,
                                  final boolean isUserGesture, Message resultMsg) {
        // A throwaway WebView receives the new window's first navigation. It passes the URL to the
        // main view's newUrl and to nEvent, then destroys itself on the handler; returning true
        // keeps it from loading anything. The older overload passes a null request, so newUrl
        // skips its frame, redirect and gesture checks.
        WebView newWebView = new WebView(App.getCtx());
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        newWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                nWeb.nEvent.shouldOverrideUrlLoading(webView,s);
                nWeb.newUrl(s,null);
                MyApp.handler.post(webView::destroy);
                return true;
            }
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

                nWeb.newUrl(request.getUrl().toString(),request);
                nWeb.nEvent.shouldOverrideUrlLoading(view, request.getUrl().toString());
                MyApp.handler.post(webView::destroy);
                return true;//截获window.open()
            }
        });
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView webView) {
        M.log("onCloseWindow");
    }

    @Override
    public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
        // Confirm dialogs are always accepted without asking the user.
        jsResult.confirm();

        return true;
    }

    /**
     * 文件选择
     * @param webView
     * @param filePathCallback
     * @param fileChooserParams
     * @return
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is kept on the helper so that the result for request code 8 can be
        // delivered to it; any file type may be picked.
        nWeb.nHelper.mFilePathCallback = filePathCallback;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        MyApp.getAty().startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                8);

        return true;
    }
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // False leaves beforeunload prompts to the default handling.
        return false;
    }
}
