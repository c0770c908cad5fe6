/*
 * Loads a page in an off-screen WebView and hands the rendered HTML to a listener. inin must run
 * before load or setUa, since it creates the WebView, stores the listener and applies the
 * settings. When a page finishes, injected script passes the html element's inner markup to the
 * local_obj bridge, which stores it in mHtml and calls getHttpEnd with a null header map. Load
 * errors go to getHttpErr instead. Images are blocked, and CSS and icon requests are answered with
 * empty bodies.
 */
package cn.nr19.mbrowser.core.net.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class Xweb {

    private WebView mWeb;
    private String mHtml;

    public interface OnListener{
        void getHttpErr();
        void getHttpEnd(String html, Map<String, String> header);
    }

    /**
     * Must be set before a page loads, because both WebView callbacks invoke it directly.
     */
    public OnListener OnListener;

    /**
     * 初始化
     */
    public Xweb inin(Context context, OnListener listener) {
        mWeb = new WebView(context);
        OnListener =  listener;
        loadWebSet(mWeb);
        return this;
    }

    /**
     * 读取
     */
    public void load(String url) {
        mWeb.loadUrl(url);
    }

    /**
     * ua
     */
    public void setUa(String ua) {
        mWeb.getSettings().setUserAgentString(ua);
    }

    /**
     * 设置浏览器的基本设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebSet(WebView wv) {
        WebSettings wbtings = wv.getSettings();
        wbtings.setJavaScriptEnabled(true);
        wbtings.setDomStorageEnabled(true);
        wbtings.setBlockNetworkImage(true);
        // The name local_obj must match the one the script in onPageFinished calls; renaming one
        // side means renaming the other.
        wv.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        wbtings.setLoadWithOverviewMode(true);
        wbtings.setAllowFileAccess(false);

        // The cache is not used, so each load goes to the network.
        wbtings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wbtings.setSupportMultipleWindows(true); // 多窗口
        wbtings.setPluginState(WebSettings.PluginState.ON);

        wv.setWebChromeClient(new mWebChromeClient());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation, so a link stays in this view only when
                // newUrl returns false.
                return newUrl(view,url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //完成--加载完成后把网页源码回传
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Requests whose file extension is css or ico get an empty text/plain body, so
                // styles and icons are never fetched; every other request loads normally.
                String type = UUrl.getFileExt(request.getUrl().toString());
                if (type.equals("css") || type.equals("ico")) {
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors reach the listener through this four-argument callback.
                OnListener.getHttpErr();
            }
        });


    }

    /**
     * Returns false, letting the WebView load the URL, only when UText.equals accepts the URL's
     * type against https?; every other type returns true and is not loaded.
     */
    public boolean newUrl(WebView view, String url) {
        String type = UUrl.getType(url);
        if (!UText.equals(type, "https?")) {
            return true;
        }
        return false;
    }

    private final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            mHtml = html;
            OnListener.getHttpEnd(mHtml,null);
        }
    }

    /**
     * Chrome client whose progress and title callbacks do nothing.
     */
    private class mWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }
    }
}
