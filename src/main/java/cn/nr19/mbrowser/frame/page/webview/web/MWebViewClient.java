/*
 * WebViewClient for an MWebView that routes every navigation through MWebView.newUrl, unless
 * mWeb.stopLoading is set, in which case loading is blocked. For each resource request it first
 * tries a local replacement picked by WebUtils.getLocalResCache, then blocks URLs that the manager
 * reports as ads for the current page. A page finishing triggers mWeb.onComplete, and load errors
 * are passed to the WebEvent once inin has supplied one. Certificate errors are either ignored or
 * cancel the load, depending on the page config.
 */
package cn.nr19.mbrowser.frame.page.webview.web;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptUtils;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.frame.page.webview.WebUtils;
import cn.nr19.u.utils.J;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MWebViewClient extends WebViewClient {

    /**
     * Used only to open app assets for local replacements.
     */
    private Activity ctx;
    private WebEvent nEvent;
    private MWebView mWeb;


    public MWebViewClient(Activity activity, MWebView mWeb) {
        ctx = activity;
        this.mWeb = mWeb;
    }

    public void inin(WebEvent event) {
        nEvent = event;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true keeps the WebView from loading. Otherwise newUrl's boolean decides
        // whether the WebView loads the URL itself.
        if(mWeb.stopLoading) return true;

        return mWeb.newUrl(request.getUrl().toString(),request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(mWeb.stopLoading) return true;
        return mWeb.newUrl(url,null);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (nEvent != null) {
            // onComplete runs only after inin has set an event, so pages that finish earlier are
            // not reported.
            mWeb.onComplete();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Returning null means the WebView loads the resource normally. The local cache is checked
        // before ad blocking, so a cached replacement wins even for an ad URL.
        if(mWeb.getManager() == null) return null;

        String url = request.getUrl().toString();
        WebResourceResponse localRes = getLocalResFile(url);
        if(localRes != null) return localRes;

        boolean hasAd = mWeb.getManager().hasAd(url,mWeb.nConfig.url);
        if (hasAd) {// 检查是否有匹配的广告过滤规则
            // An empty response gives the request no content, which blocks it.
            return new WebResourceResponse(null, null, null);
        }
        return null;
    }

    /**
     * 获取网络资源缓存，若存在，返回内容，否则返回空
     */
    private WebResourceResponse getLocalResFile(String url) {
        if(J.empty(url)) return null;
        String localUrl = WebUtils.getLocalResCache(url,mWeb.nConfig.enableNoPic);
        if(localUrl == null) return null;

        // The first two characters of the cache value pick the handling, and substring(3) skips
        // them plus one separator character. "nt" blocks the request, "as" serves an asset, and
        // "js" serves a stored script; any other code returns null and falls through to the ad
        // check.
        switch (localUrl.substring(0,2)) {
            case "nt":
                return new WebResourceResponse(null, null, null);
            case "as":
                return getWebResourceResponse(localUrl.substring(3));
            case "js":
                return getWebResourceScript(localUrl.substring(3));
        }

        return null;
    }

    private WebResourceResponse getWebResourceResponse(String url) {
        AssetManager am = ctx.getResources().getAssets();
        InputStream is = null;
        WebResourceResponse res = null;
        try {
            is = am.open(url);
            // Every asset is served as UTF-8 JavaScript. An IOException leaves res null, so the
            // request continues to the ad check and then the network.
            res = new WebResourceResponse("text/javascript", "UTF-8",is);
        } catch (IOException e) {
        }
        return res;
    }

    private WebResourceResponse getWebResourceScript(String url) {
        WebScriptItem script = WebScriptUtils.getScript(url);
        // A missing script blocks the request rather than letting it load from the network.
        // getBytes uses the platform default charset, which on Android is UTF-8, matching the
        // declared encoding.
        if(script == null) return new WebResourceResponse(null, null, null);
        final ByteArrayInputStream res = new ByteArrayInputStream(script.code.getBytes());
        return new WebResourceResponse("text/javascript", "UTF-8",res);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        App.log("testuser", "useHttpAuthUsernamePassword is" + handler.useHttpAuthUsernamePassword());
        App.log("testuser", "HttpAuth host is" + host);
        App.log("testuser", "HttpAuth realm is" + realm);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        App.log("onReceivedLoginRequest");

        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if(nEvent != null) {
            // Only the view is passed on; the request and error details are replaced by null, so
            // the event cannot tell which resource failed.
            nEvent.onReceivedError(view,null,null);
        }
        super.onReceivedError(view, request, error);

    }
    /**
     * 未开启SSL安全检查时，忽略证书错误继续加载，否则取消加载
     * @param view 网页视图
     * @param handler 错误处理句柄
     * @param error 错误对象
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if(!mWeb.nConfig.enableSSLSafeCheup) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }
}
