/*
 * Connects the smtt chrome callbacks of one XWebView to the rest of the browser. Progress, titles
 * and popup requests go to an optional WebEvent that inin sets. Popup windows, JS prompts and file
 * choosers are sent back into the owning XWebView or the main activity. Progress and completion
 * also run page scripts through the window.mbrowser and window.webmx bridges. kill drops the
 * shared references, and after that the callbacks' null checks skip forwarding.
 */
package cn.nr19.mbrowser.view.main.pageview.web.xweb;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.State;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class XWebViewChromeClient extends WebChromeClient {

    private Context ctx;
    private XWebView nWeb;
    private WebEvent nEvent;

    public XWebViewChromeClient(Context ctx, XWebView nWeb) {
        this.ctx = ctx;
        this.nWeb = nWeb;
    }

    /**
     * Until a listener is set, onCreateWindow refuses popups and the file chooser always answers
     * null.
     */
    public void inin(WebEvent event){
        nEvent = event;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (nWeb == null) {return;}

        // In State.ing the page's readyState is reported at every progress tick. Otherwise it is
        // reported only once progress reaches 100, and the full html markup is then also passed to
        // window.webmx.adCodeGet.
        if(nWeb.getState() == State.ing) {
            nWeb.evaluateJavascript("window.mbrowser.loadStateChange(document.readyState)");
        }else if(newProgress ==100){
            nWeb.evaluateJavascript("window.mbrowser.loadStateChange(document.readyState)");
            nWeb.evaluateJavascript("window.webmx.adCodeGet(document.getElementsByTagName('html')[0].innerHTML);");
        }

        if(nEvent != null){
            nEvent.onProgressChanged(view,newProgress);
        }
    }

    @Override
    public void onHideCustomView() {
        Manager.closeFullScreen();
    }

    @Override
    public Bitmap getDefaultVideoPoster() {

        try {
            // Any failure here, including a null ctx after kill, is caught, and the engine's
            // default poster is used instead.
            return BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_while);
        } catch (Exception e) {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks every console message as handled, which suppresses the engine's
        // default console logging.
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view,title);

        if(nEvent != null){
            nEvent.onReceivedTitle(title,view.getUrl());
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
        if(nEvent == null) {return false;}
        WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) message.obj;


        // The popup gets a throwaway WebView that only captures the first URL it tries to open and
        // loads that URL in nWeb instead. destroy is posted so that it runs after this callback
        // has returned.
        WebView v = new WebView(App.getCtx());
        v.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                nEvent.shouldOverrideUrlLoading(webView,s);
                if(nWeb != null){
                    nWeb.newUrl(s,null);
                }
                App.getHandler().post(webView::destroy);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                if(nWeb != null){
                    nWeb.newUrl(webResourceRequest.getUrl().toString(),null);
                }
                App.getHandler().post(webView::destroy);
                return true;
            }
        });

        // The engine attaches the popup to the throwaway view only once the transport is filled
        // and the message is sent.
        webViewTransport.setWebView(v);
        message.sendToTarget();

        return true;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
        super.getVisitedHistory(valueCallback);
    }

    @Override
    public void onCloseWindow(WebView webView) {
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String s, String s1, final JsResult jsResult) {


        // The unload is confirmed at once, so pages leave without a beforeunload dialog.
        jsResult.confirm();

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {

        if(s2.contains("File") || s1.contains("File")){
            jsPromptResult.confirm();
            String scheme = Uri.parse(s1).getScheme();
            if(nWeb != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))){
                nWeb.loadUrl(s1);
            }
            return true;
        }


        return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }



    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        //进行接收和回调
        App.browserAty.nResultListener = (requestCode, resultCode, data) -> {

            // The listener is installed on the main activity before the chooser starts. It does
            // not check request code 8, so it answers whichever activity result arrives next.
            if(filePathCallback == null){return;}
            if(nEvent == null){filePathCallback.onReceiveValue(null);return;}

            Uri[] results = null;

            // A cancelled pick or missing data leaves results null, which tells the page that no
            // file was chosen. If clip data and a data string are both present, the single parsed
            // data string replaces the multi-item array.
            if (resultCode == Activity.RESULT_OK) {
                if (data == null){
                }else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(results);
        };


        //创建内部实现的意图，调用安卓内置文件管理器
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        App.browserAty.startActivityForResult(Intent.createChooser(intent, "File Browser"), 8);

        return true;
    }

    /**
     * After this, onProgressChanged returns early and title and popup forwarding stops.
     */
    public void kill(){
        nEvent = null;
        nWeb = null;
        ctx = null;
    }
}
