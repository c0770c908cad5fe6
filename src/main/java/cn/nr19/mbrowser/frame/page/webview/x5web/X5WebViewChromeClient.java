/*
 * Receives page events from the X5 engine and passes them to a WebEvent set through inin, which
 * stays null until then. Progress updates push a script into the page and, at 100%, report that
 * the page has finished. Popup windows are redirected into the owning X5WebView through a
 * temporary WebView. JS prompts that mention "File" can load an http or https address into that
 * view. File chooser requests start a system picker on App.aty, and its result is turned into a
 * Uri array for the page.
 */
package cn.nr19.mbrowser.frame.page.webview.x5web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 在 Android webview 中 javascript的方法执行在一个子线程中。在java中操作阻塞线程的动作没有反应
 *
 * 如要进行java中的动作，需要使用post()方法将动作执行放入主线程中
 * */
public class X5WebViewChromeClient extends WebChromeClient {

    private X5WebView mWeb;
    private Activity ctx;

    // 事件
    private WebEvent nEvent;


    public X5WebViewChromeClient(Activity ctx, X5WebView x5WebView) {
        this.ctx = ctx;
        this.mWeb = x5WebView;

    }

    /**
     * 初始化
     */
    public void inin(WebEvent nEvent) {
        this.nEvent = nEvent;
    }

    /**
     * Progress is reported as 0 to 100. From 20 onward, every update injects the script again, not
     * just the first.
     */
    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        if(i >= 20){ //只要到20我们就可以对js完成监控注入
            // The script runs on the main thread through the app handler. It passes the page's
            // html innerHTML to window.webmx.HasLoadComplete.
            App.getHandler().post(() -> {
                webView.evaluateJavascript("" +
                        "window.webmx.HasLoadComplete(" +
                        "document.getElementsByTagName('html')[0].innerHTML);", null);
            });
        }
        if(null != nEvent){
            nEvent.onProgressChanged(webView,i);
            // X5WebViewClient.onPageFinished makes these same two calls, so both may run for one
            // load.
            if(i == 100){
                nEvent.onPageFinished(webView,webView.getUrl());
                mWeb.onComplete();
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        if(nEvent!=null) nEvent.onReceivedTitle(s,webView.getUrl());
    }

    @Override
    public void onCloseWindow(WebView webView) {
        App.log("onCloseWindow");
    }

    /**
     * The prompt is handled here only if its message (s1) or its default value (s2) contains
     * "File". Otherwise the default prompt handling runs.
     */
    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
        if(!s2.contains("File")) {
            if (!s1.contains("File")) {
                return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
            }
        }
        // The prompt is confirmed right away so that the page's script is not left waiting. The
        // message is loaded into the view only if its scheme is http or https.
        jsPromptResult.confirm();
        String scheme = Uri.parse(s1).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) mWeb.loadUrl(s1);
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String s, String s1, JsResult jsResult) {
        return false; // 交给系统处理
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        try {
            // If decoding throws, the engine's default poster is used instead.
            return BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_while);
        }catch (Exception e){ }
        return super.getDefaultVideoPoster();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * The new WebView exists only to catch the popup's first navigation. That URL goes to
     * mWeb.newUrl, and the temporary view is then destroyed on a later handler pass, after the
     * callback has returned.
     */
    @Override
    public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {

        // 创建一个WebView
        WebView.WebViewTransport transport = (WebView.WebViewTransport)message.obj;
        WebView myCon = new WebView(App.getCtx());
        myCon.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWeb.newUrl(url,null);
                App.getHandler().post(view::destroy);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                mWeb.newUrl(webResourceRequest.getUrl().toString(),null);
                App.getHandler().post(webView::destroy);
                return true;
            }
        });

        // 设置交互WebView为对应的WebView
        transport.setWebView(myCon);
        // The transport must be sent back to the engine along with the new view. Returning true
        // tells the engine that a window was supplied.
        message.sendToTarget();
        return true;
    }


    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
        super.getVisitedHistory(valueCallback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The listener is stored on the activity, and the activity's result for the chooser
        // arrives through it.
        App.aty.nResultListener = (requestCode, resultCode, data) -> {
            if(null == filePathCallback) return;
            // With no WebEvent set, the page receives null, the same as a cancelled pick.
            if(null == nEvent){ filePathCallback.onReceiveValue(null); return; }
            Uri[] result = null;
            if(resultCode == Activity.RESULT_OK){
                if(null!=data){
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if(null!=clipData){
                        result = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            result[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    // When both are present, the single data string replaces the clip list. For
                    // example, with two clip items and a data string, the result holds one Uri.
                    if(null!=dataString)
                        result = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(result);
        };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");//选择任意文件
        // Request code 8 starts the chooser for any openable file type.
        App.aty.startActivityForResult(Intent.createChooser(intent, "File Browser"), 8);
        return true;
    }
}
