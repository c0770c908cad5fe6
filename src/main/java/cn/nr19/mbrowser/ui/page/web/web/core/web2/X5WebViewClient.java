/*
 * Connects Tencent X5 WebView callbacks to the owning X5WebView. Navigation decisions go to
 * nWeb.newUrl, and page start and finish events go to nWeb, its nHelper and its nEvent. Each
 * resource request is first checked against nWeb.nHelper.getLocalResFile. A mapped request is
 * answered locally from an app asset, a plugin's code or an empty body; anything else goes to the
 * normal load. Form resubmissions are declined and HTTP auth challenges are cancelled.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.web2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginItem;
import cn.nr19.u.utils.J;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class X5WebViewClient extends WebViewClient {

    /**
     * The owning view; every callback that does work forwards to it or to its nHelper and nEvent.
     */
    private X5WebView nWeb;

    public X5WebViewClient(X5WebView nWeb){
        this.nWeb = nWeb;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The result is returned to the WebView, where true means it does not load the URL itself;
        // nWeb.newUrl decides, and this older overload has no request object to pass.
        boolean res;
        res = nWeb.newUrl(url,null);
        M.log("CCCCC",res,url);
        return res;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        boolean res;
        // The request-based overload passes the request along with its URL string, so newUrl can
        // tell the two call paths apart by the null argument.
        res = nWeb.newUrl(webResourceRequest.getUrl().toString(),webResourceRequest);
        M.log("AAAA",res,webResourceRequest.getUrl().toString());
        return res;
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

        // nWeb is told of the new page before the base class runs.
        nWeb.ev_loadStart(webView,url,bitmap);
        super.onPageStarted(webView,url,bitmap);

    }




    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        // The helper finishes its per-page work before nEvent sees the finished page.
        nWeb.nHelper.ev_loadFinish();
        nWeb.nEvent.onPageFinished(webView,url);

    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

        // Returning null means no interception, so an empty URL is loaded by the WebView in the
        // normal way.
        if(J.empty(url)){
            return null;
        }
        WebResourceResponse resp = getLocalResFile(url);

        if(resp != null){
            return resp;
        }

        // Reached when no local mapping produced a response, so the base class handles the
        // request.
        return super.shouldInterceptRequest(webView, url);

    }

    @Override
    public void onFormResubmission(WebView webView, Message don, Message resend) {
        // In the WebViewClient contract the first message means "do not resend"; sending it
        // declines every form resubmission without asking the user.
        don.sendToTarget();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        // Every HTTP auth challenge is refused without showing a login prompt.
        httpAuthHandler.cancel();
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onReceivedError(final WebView webView,
                                final WebResourceRequest webResourceRequest,
                                final WebResourceError webResourceError) {

        // nEvent is notified with null request and error, so it learns only that an error
        // happened, not which one.
        nWeb.nEvent.onReceivedError(webView,null,null);
        int sdkInt = Build.VERSION.SDK_INT;

        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
        // Only logged; neither message is sent here.
        M.log("Mweb","收到多个重定向",cancelMsg,continueMsg);
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        M.log("Mweb","收到登陆请求",webView,realm,account,args);
    }

    /*

    * 解析本地文件路径
    * 如果有本地文件 返回文件流，反之 null
    *
    * */
    private WebResourceResponse getLocalResFile(String url){

        if(J.empty(url)){
            return null;
        }

        String local_file = nWeb.nHelper.getLocalResFile(url);

        if(local_file == null){
            return null;
        }

        // The helper's value must be at least two characters long; its first two letters select
        // the source and anything unrecognised returns null.
        switch (local_file.substring(0,2)){
            case "as" : {
                // substring(3) drops the two-letter tag and the one character after it, so a value
                // made of "as", one separator character and a path yields just the path.
                return getWebResourceResponse(local_file.substring(3));
            }
            case "pl" : {
                return getWebResourceResponsePlugin(local_file.substring(3));
            }
            case "ad" : {
                // A response with no MIME type, encoding or data gives the page an empty body
                // instead of letting the request reach the network.
                return new WebResourceResponse(null,null,null);
            }
        }

        return null;
    }

    /*
    *
    * 加载 assets 目录下的文件流
    *
    * */
    @SuppressLint("NewApi")
    private WebResourceResponse getWebResourceResponse(String file){
        // Whatever the asset holds, it is served as UTF-8 JavaScript; a failed open (such as a
        // missing asset) returns null, so the caller falls back to the network.
        WebResourceResponse response ;
        try {
            InputStream localCopy = nWeb.ctx.getResources().getAssets().open(file);
            response = new WebResourceResponse("text/javascript", "UTF-8", localCopy);

        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    @SuppressLint("NewApi")
    public static WebResourceResponse getWebResourceResponse(Context context,String file){
        WebResourceResponse response ;
        try {
            InputStream localCopy = context.getResources().getAssets().open(file);
            response = new WebResourceResponse("text/javascript", "UTF-8", localCopy);

        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /*
    *
    * 按 md5 标识加载插件代码
    *
    * */

    private WebResourceResponse getWebResourceResponsePlugin(String file){
        String code = null;
        // Linear scan of the helper's plugin list; the first item whose md5 id equals the
        // requested id supplies the code.
        for (PluginItem item : nWeb.nHelper.nPluginList) {
            if(item.md5.equals(file)){
                code = item.code;
                break;
            }
        }

        // No matching id, or an empty script body, returns null and the request goes to the
        // network.
        if(J.empty(code)){
            return null;
        }

        // The code string is wrapped in an in-memory stream, so no file is read per request.
        ByteArrayInputStream In = new ByteArrayInputStream(code.getBytes());
        return new WebResourceResponse("text/javascript", "UTF-8", In);
    }

}
