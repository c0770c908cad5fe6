/*
 * Loads a page in a WebView that runs JavaScript but skips images, caching and file access, and
 * hands the page's markup to an OnListener. When a page finishes, injected script sends the html
 * element's contents through the local_obj bridge to showSource, which stores them in mHtml and
 * calls getHttpEnd. Load errors call getHttpErr instead. Stylesheet and icon requests are answered
 * with empty bodies, and a navigation stays in this WebView only for links that newUrl accepts.
 */
package cn.nr19.browser.app.m.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import java.io.ByteArrayInputStream;

import cn.nr19.browser.app.m.M;
import cn.nr19.u.utils.UUrl;

public class Xweb {

    private WebView mWeb;
    /**
     * WebView callbacks call this without a null check, so inin must set it before any page loads.
     */
    public OnListener OnListener;
    /**
     * Overwritten with the latest markup each time the bridge reports it.
     */
    private String mHtml;

    /**
     * Must run before load or setUa, since both use the WebView created here; it returns this so
     * calls can be chained.
     */
    public Xweb inin(Context context, OnListener l){
        mWeb = new WebView(context);
        OnListener = l;
        loadWebSet(mWeb);
        return this;
    }

    public void load(String url){
        mWeb.loadUrl(url);
    }

    public void setUa(String u){
        mWeb.getSettings().setUserAgentString(u);
    }

    private final class InJavaScriptLocalObj {

        /**
         * Page script invokes this on the WebView's JavaScript bridge thread, not the UI thread,
         * so getHttpEnd runs on that thread too.
         */
        @JavascriptInterface
        public void showSource(String html) {
            mHtml = html;
            OnListener.getHttpEnd(mHtml);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void loadWebSet(WebView webView){
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);     // 1必须设置
        webSetting.setDomStorageEnabled(true);     // 1localStorage开启,就必须要这个参数

        webSetting.setBlockNetworkImage(true);     //禁止加载图片

        // The name local_obj must match the name that the script in onPageFinished calls.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(),"local_obj");

        webSetting.setLoadWithOverviewMode(true);  //全屏显示

        webSetting.setAllowFileAccess(false);      //禁止加载文件

        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSetting.setSupportMultipleWindows(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);   //支持插件

        webView.setWebChromeClient(new mWebChromeClient());

        webView.setWebViewClient(new WebViewClient(){

            ///打开的链接将不会调起系统浏览器或第三方浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // Returning false keeps the navigation in this WebView, and returning true drops
                // it.
                return newUrl(v,url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The html element's innerHTML leaves out its own tag, so the listener gets only
                // what lies inside that tag.
                view.loadUrl("javascript:window.local_obj.showSource(" + "document.getElementsByTagName('html')[0].innerHTML" + ");");
                super.onPageFinished(view, url);
            }

            @Override//在页面开始加载时会触发该方法
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                //url为请求的url地址,可以通过url来判断是否继续加载或者做其他操作
                return super.shouldInterceptRequest(view,url);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override//请求的封装,可以获取url地址,请求方式,请求头等其他信息,该方法在做网络请求的时候就会调用
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                String type = UUrl.getFileExt(url);
                // The extension check is case-sensitive, and every other request gets the default
                // handling.
                if(type.equals("css")  ){

                    return new WebResourceResponse("text/css", "utf-8", new ByteArrayInputStream(new byte[0]));
                }else if(type.equals("ico")){
                    return new WebResourceResponse("image/x-icon", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
                return super.shouldInterceptRequest(view,request);
            }


            @Override//网页加载错误时会调用的方法
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                OnListener.getHttpErr();
            }
        });
    }

    private class mWebChromeClient extends WebChromeClient{

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override//监听网页加载的进度
        public void onProgressChanged(WebView webView, int i) {
            M.log(i);
        }

        /**
         * 进入新的页面时，会回调这个方法来设置页面标题
         */
        @Override
        public void onReceivedTitle(WebView webView, String s) {
        }
    }

    // 网页链接交给本WebView加载，其他类型的链接拦截
    public boolean newUrl(WebView webView, String url){
        // Only a type of exactly 网页 returns false and lets the link load here; every other type
        // blocks it.
        String d = MJo.getLinkType(url); // 判断链接类型

        if(  d.equals( "网页" ) ){
            return false;
        }else{
            return true;
        }
    }


    public interface OnListener{
        void getHttpEnd(String html);
        void getHttpErr();
    }

}
