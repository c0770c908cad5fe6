/*
 * Handles navigation and resource loading for an X5WebView. Link navigation is left to the view's
 * newUrl method. When a page finishes, the WebEvent set through inin is told, and the view is
 * notified. Each resource request is checked in this order: a local replacement from
 * WebUtils.getLocalResCache, then the view's manager's hasAd check against the page URL. A match
 * on either returns a response built here, and anything else goes to the network.
 */
package cn.nr19.mbrowser.frame.page.webview.x5web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;

import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.frame.page.webview.WebUtils;
import cn.nr19.u.utils.J;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * 浏览api实现类
 * */
public class X5WebViewClient extends WebViewClient {

    private X5WebView mWeb;
    private Activity ctx;

    private WebEvent nEvent;

    public X5WebViewClient(Activity ctx,X5WebView x5WebView){
        this.ctx = ctx;
        this.mWeb = x5WebView;

    }

    public void inin(WebEvent nEvent){
        this.nEvent = nEvent;
    }

    /**
     * Returns newUrl's result, and true means the engine does not load the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        return mWeb.newUrl(s,null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return mWeb.newUrl(webResourceRequest.getUrl().toString(),webResourceRequest);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        if(nEvent!=null) nEvent.onPageFinished(webView, webView.getUrl());
        mWeb.onComplete();
    }

    /**
     * Returning null lets the engine fetch normally. A response with no data blocks a request that
     * hasAd flags for the current page.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        String url = webResourceRequest.getUrl().toString();
        WebResourceResponse res = getLocalResFile(url);
        if(null != res) return res;
        if(!mWeb.getManager().hasAd(url, mWeb.nConfig.url))
            return null;
        return new WebResourceResponse(null, null, null);
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
        super.doUpdateVisitedHistory(webView, s, b);
    }

    @Override
    public void onFormResubmission(WebView webView, Message message, Message message1) {
        super.onFormResubmission(webView, message, message1);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String s, String s1) {
        super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {
        super.onReceivedLoginRequest(webView, s, s1, s2);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only the view is passed on; the failed request and the error details are not forwarded.
        if(null!=nEvent) nEvent.onReceivedError(webView,null,null);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){}
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    /**
     * Serves an asset file as UTF-8 JavaScript. If the asset cannot be opened, it returns null, so
     * the request goes to the network instead.
     */
    private WebResourceResponse getWebResourceResponse(String s) {
        WebResourceResponse v=null;

        try {
            InputStream stream = ctx.getResources().getAssets().open(s);
            v=new WebResourceResponse(
                    "text/javascript",
                    "UTF-8",
                    stream
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * The cache path starts with a two-letter tag. "as" means an asset, and the path after the
     * first three characters is the asset name. "nt" gets an empty response. Any other tag, or no
     * path, gives null. This step needs a path at least two characters long.
     */
    private WebResourceResponse getLocalResFile(String url){
        String path = null;
        if(!J.empty(url)){
            path = WebUtils.getLocalResCache(url,mWeb.nConfig.enableNoPic);
        }
        if(null == path) return null;

        switch (path.substring(0,2)){
            case "as"://assets local js
                return getWebResourceResponse(path.substring(3));
            case "nt"://not pic
                return new WebResourceResponse(null,null,null);
        }

        return null;
    }
}
