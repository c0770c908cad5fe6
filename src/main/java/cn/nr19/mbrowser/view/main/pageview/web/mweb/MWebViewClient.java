/*
 * Decides navigation, resource serving and error handling for an MWebView, and passes page events
 * on to an optional WebEvent set through inin. Every navigation goes through the view's newUrl
 * unless the view is stopped or gone. Each resource request is matched first against the local
 * resource cache, which can serve an asset, serve a stored script or return an empty body, and
 * then against the view's intercept rule. HTTP authentication opens a login dialog on the current
 * activity, and SSL errors are settled by a public flag. kill drops every reference, and later
 * callbacks then block navigation or do nothing.
 */
package cn.nr19.mbrowser.view.main.pageview.web.mweb;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.InputType;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptUtils;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.u.utils.J;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MWebViewClient extends WebViewClient {
    private MWebView mWeb;
    /**
     * With the default of true, every SSL error cancels the load. With false, the load proceeds
     * past the error.
     */
    public boolean enableSSLSafeCheup = true;
    private WebEvent nEvent;
    private Context ctx;


    public MWebViewClient(Context ctx, MWebView mWeb){
        this.ctx = ctx;
        this.mWeb = mWeb;
    }

    public void inin(WebEvent nEvent){
        this.nEvent = nEvent;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // After kill, or while the view is stopped, true is returned, so the WebView does not load
        // the URL. Otherwise newUrl's boolean decides this.
        if(mWeb == null)return true;
        if(mWeb.isStop()) return true;
        String url = request.getUrl().toString();
        return mWeb.newUrl(url,request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(mWeb == null)return true;
        if(mWeb.isStop()) return true;
        return mWeb.newUrl(url,null);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(mWeb == null){
            return;
        }
        // Runs the same readyState hook used by the chrome client's progress handling before
        // notifying the event sink.
        mWeb.evaluateJavascript("window.mbrowser.loadStateChange(document.readyState)");
        if(nEvent != null){
            nEvent.onPageFinished(view,url);
        }

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Cached local resources are checked before the intercept rule. A cached hit is served
        // even for a URL that isIntercept would block.
        WebResourceResponse webResourceResponse = getLocalResFile(url);
        if(webResourceResponse != null){
            return webResourceResponse;
        }
        // An empty response with no MIME type, encoding or data gives the page nothing for that
        // request. Returning null lets the WebView fetch it normally.
        if(mWeb != null && mWeb.isIntercept(url)){
            // 拦截
            return new WebResourceResponse(null,null,null);
        }
        return null;
    }


    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        App.run(atv->{
            EditText EText1 = new EditText(atv);
            EText1.setHint("名称");
            EditText EText2 = new EditText(atv);
            EText2.setHint("密码");
            EText2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); // 文本填写时密码不可见
            // 设置为线性布局，把输入框加入
            LinearLayout llVertical = new LinearLayout(atv);
            llVertical.setOrientation(LinearLayout.VERTICAL);
            llVertical.addView(EText1);
            llVertical.addView(EText2);
            // The dialog cannot be cancelled, so it closes only through its buttons. Either button
            // settles the handler, by proceeding with the two fields or by cancelling.
            AlertDialog.Builder b_auth = new AlertDialog.Builder(atv)
                    .setTitle("登录")
                    .setView(llVertical)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed(EText1.getText().toString(), EText2.getText().toString());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            dialog.dismiss();
                            view.stopLoading();
                        }
                    });
            if(view!=null)b_auth.show();
        });
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        App.log("onReceivedLoginRequest");
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        int rc = Build.VERSION.SDK_INT;
        App.log("receivedError");
        // Runs the same two page hooks as a completed load. The WebEvent receives null request and
        // error values.
        if(mWeb != null){
            mWeb.evaluateJavascript("window.mbrowser.loadStateChange(document.readyState)");
            mWeb.evaluateJavascript("window.webmx.adCodeGet(document.getElementsByTagName('html')[0].innerHTML);");
        }
        if(nEvent != null){
            nEvent.onReceivedError(view,null,null);
        }
        super.onReceivedError(view, request, error);
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if(!enableSSLSafeCheup){
            handler.proceed();
        } else {
            handler.cancel();
        }
    }

    private WebResourceResponse getLocalResFile(String url){
        // The cache string holds a two-letter tag, one separator character and the payload. For
        // example, "as:x.js" opens asset x.js, "js:" followed by an id serves that stored script,
        // and "nt" returns an empty response. Any other tag gives null, which leads on to the
        // intercept check.
        if(J.empty(url) || mWeb == null) return null;
        String f = WebUtils.getLocalResCache(url,false);
        if(f == null) return null;
        String id = f.substring(0,2);
        switch (id){
            case "as":
                return getWebResourceResponse(f.substring(3));
            case "js":
                return getWebResourceScript(f.substring(3));
            case "nt":
                return new WebResourceResponse(null,null,null);
        }
        return null;
    }

    private WebResourceResponse getWebResourceResponse(String path){
        try{
            InputStream input = ctx.getResources().getAssets().open(path);
            // Every asset is served as UTF-8 JavaScript whatever its file type. An IOException
            // gives null, and the request then continues to the intercept rule.
            return new WebResourceResponse("text/javascript","UTF-8",input);
        } catch (IOException e) {
        }
        return null;
    }

    private WebResourceResponse getWebResourceScript(String id){
        WebScriptItem script = WebScriptUtils.getScript(id);
        // An unknown script id yields an empty response instead of a network fetch.
        if(script == null) return new WebResourceResponse(null,null,null);
        // getBytes uses the default charset, which is UTF-8 on Android and so matches the declared
        // encoding.
        InputStream input = new ByteArrayInputStream(script.code.getBytes());
        return new WebResourceResponse("text/javascript","UTF-8",input);
    }


    /**
     * After this, every navigation is blocked through the null check in shouldOverrideUrlLoading,
     * and getLocalResFile always returns null.
     */
    public void kill(){
        ctx = null;
        nEvent = null;
        mWeb = null;
    }



}
