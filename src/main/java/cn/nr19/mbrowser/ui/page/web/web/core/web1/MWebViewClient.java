/*
 * A WebViewClient for MWebView that sends every navigation decision to MWebView.newUrl and passes
 * page start and finish to the view and its helper. It answers some resource requests locally:
 * bundled assets, plugin scripts from the helper's plugin list, or empty responses for blocked
 * requests. These are chosen by a tag string that nHelper.getLocalResFile returns. Form
 * resubmission and HTTP auth are declined, and SSL errors are let through only when the helper's
 * nIgnoreSSLSafe flag is set.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.web1;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginItem;
import cn.nr19.u.utils.J;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MWebViewClient extends WebViewClient {

    private MWebView nWeb;

    public MWebViewClient(MWebView wv) {
        super();
        nWeb = wv;
    }

    /**
     * The String overload is used on older platforms and passes no request object, so newUrl skips
     * its frame, redirect and gesture checks.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return nWeb.newUrl(url,null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return nWeb.newUrl(request.getUrl().toString(),request);
    }

    @Override
    public void onPageStarted(WebView view, java.lang.String url, Bitmap favicon){
        nWeb.ev_loadStart(view, url, favicon);
        super.onPageStarted(view, url, favicon);
    }

    /**
     * 网页加载完成后
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The helper's finish step runs before the listener hears of the finished page.
        nWeb.nHelper.ev_loadFinish();
        nWeb.nEvent.onPageFinished(view,view.getUrl());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String p) {
        if(J.empty(p)){
            return null;
        }
        WebResourceResponse resw = getLocalResFile(p);
        if(resw != null){
            return resw;
        }
        if(p.length() > 10 && p.substring(0,7).equals("file://")){
            if(!J.empty(nWeb.nHelper.nUrl)){
                p = M.newUrl(p.substring(7),nWeb.nHelper.nUrl);
            }
        }
        return super.shouldInterceptRequest(view, p);
    }

    @Override
    public void onFormResubmission(WebView view,
                                   Message dontResend, Message resend) {
        // Always sends dontResend, so a reload of a POST result never submits the form again.
        dontResend.sendToTarget();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {
        // Every HTTP authentication request is cancelled; no credentials are ever offered.
        handler.cancel();
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event){
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The request and error are not passed on; the listener gets only the view.
        nWeb.nEvent.onReceivedError(view, null,null);
        int sdkInt = Build.VERSION.SDK_INT;
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm,
                                       String account, String args) {
        M.log("Mweb","收到登陆请求",view,realm,account,args);
    }



    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // handler.proceed continues loading despite the certificate error. Otherwise the load is
        // cancelled.
        if(nWeb.nHelper.nIgnoreSSLSafe){
            handler.proceed();
        }else{
            handler.cancel();
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        M.log("Mweb","收到多个重定向",cancelMsg,continueMsg);
    }

    private WebResourceResponse getLocalResFile(String url){
        if(J.empty(url)){
            return null;
        }
        // The helper returns null when nothing local applies. A tag has a two-letter type, a
        // separator character and then the payload: "as:js/a.js" serves asset "js/a.js". An "ad"
        // tag returns a response with no stream, so the resource arrives empty. An unknown type
        // returns null and the request goes to the network.
        String fn = nWeb.nHelper.getLocalResFile(url);
        if(fn == null){
            return null;
        }
        // 前两位为类型："as" 资源文件，"pl" 插件，"ad" 拦截
        switch (fn.substring(0,2)) {
            case "as":
                return getWebResourceResponse(fn.substring(3));
            case "pl":
                return getWebResourceResponsePlugin(fn.substring(3));
            case "ad":
                return new WebResourceResponse(null, null, null);
        }
        return null;
    }

    @SuppressLint("NewApi")
    private WebResourceResponse getWebResourceResponse(String url) {
        WebResourceResponse response = null;
        InputStream inputStream;
        try {
            inputStream = nWeb.ctx.getResources().getAssets().open(url);
            response = new WebResourceResponse("text/javascript", "UTF-8", inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @SuppressLint("NewApi")
    public static WebResourceResponse getWebResourceResponse(Context context ,String url) {
        WebResourceResponse response = null;
        InputStream inputStream;
        try {
            inputStream = context.getResources().getAssets().open(url);
            response = new WebResourceResponse("text/javascript", "UTF-8", inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The payload is matched against each plugin's md5 and the first match wins. A missing or
     * empty code gives null so the request continues normally.
     */
    private WebResourceResponse getWebResourceResponsePlugin(String url){
        String code = null;
        for(PluginItem p : nWeb.nHelper.nPluginList){
            if(p.md5.equals(url)){
                code = p.code;
                break;
            }
        }
        if(J.empty(code))
            return null;
        InputStream inputStream = new ByteArrayInputStream(code.getBytes());
        return new WebResourceResponse("text/javascript", "UTF-8", inputStream);
    }
}
