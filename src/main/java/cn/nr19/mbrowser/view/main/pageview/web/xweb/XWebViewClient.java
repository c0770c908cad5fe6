/*
 * Decides navigation and resource loading for one XWebView. URL changes are handed to the view's
 * newUrl. Each subresource request is checked first against a local cache, which can serve an
 * asset file, a stored script or an empty blocking response, and then against the view's intercept
 * rule. Page finish and load errors push document.readyState to the window.mbrowser bridge and
 * notify an optional WebEvent. HTTP authentication is answered with a login dialog. After kill,
 * navigation is always blocked and requests load normally.
 */
package cn.nr19.mbrowser.view.main.pageview.web.xweb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptUtils;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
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

public class XWebViewClient extends WebViewClient {

    private Context ctx;
    private XWebView mWeb;
    private WebEvent nEvent;

    public XWebViewClient(Context ctx, XWebView mWeb) {
        this.ctx = ctx;
        this.mWeb = mWeb;
    }

    public void inin(WebEvent event){
        nEvent = event;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels the navigation, so a detached client or a stopped view keeps the
        // current page. Otherwise newUrl decides whether the engine loads the URL.
        if(mWeb == null) {return true;}

        if (mWeb.isStop()){
            return true;
        }
        return mWeb.newUrl(request.getUrl().toString(),request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(mWeb == null) {return true;}
        if (mWeb.isStop()){
            return true;
        }
        return mWeb.newUrl(url,null);
    }

    @Override
    public void onPageStarted(WebView view,String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        if (mWeb == null) {return;}

        mWeb.evaluateJavascript("window.mbrowser.loadStateChange(document.readyState)");

        if(nEvent != null){
            nEvent.onPageFinished(view,url);
        }

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        String url = request.getUrl().toString();
        // Local resources take priority, so a cached match is served even for a URL that
        // isIntercept would block.
        WebResourceResponse localResFile = getLocalResFile(url);
        if(localResFile != null){
            return localResFile;
        }

        if(mWeb != null && mWeb.isIntercept(url)){
            // A response with null mime type, encoding and data gives the page an empty resource,
            // which blocks it. Returning null lets the engine fetch the resource from the network.
            return new WebResourceResponse(null,null,null);
        }

        return null;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    /**
     * 网络请求验证
     */
    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, String host, String realm) {



        // The dialog is built on the activity that App.run supplies. Back and outside touches
        // cannot dismiss it, so the request is resolved only through one of the two buttons.
        App.run(activity -> {

            final EditText name = new EditText(activity);
            name.setHint("名称");
            final EditText pas = new EditText(activity);
            pas.setHint("密码");
            pas.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(name);
            ll.addView(pas);


            AlertDialog.Builder ad = new AlertDialog.Builder(activity).setTitle("登录")
                    .setView(ll).setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            handler.proceed(name.getText().toString(), pas.getText().toString());
                            arg0.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            dialog.dismiss();
                            // Cancelling stops the whole page load, not just the request that
                            // needed authentication.
                            view.stopLoading();
                        }
                    });
            //显示Dialog
            if(view != null){
                ad.show();
            }
        });

    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {
        App.log("onReceivedLoginRequest");
        super.onReceivedLoginRequest(webView, s, s1, s2);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        if (mWeb != null) {
            // A load error runs the same scripts as the chrome client does at progress 100. The
            // listener receives null for both the request and the error.
            mWeb.evaluateJavascript("window.mbrowser.loadStateChange(document.readyState)");
            mWeb.evaluateJavascript("window.webmx.adCodeGet(document.getElementsByTagName('html')[0].innerHTML);");
        }


        if(nEvent != null){
            nEvent.onReceivedError(view,null,null);
        }
        super.onReceivedError(view, request, error);
    }



    public void kill(){
        ctx = null;
        nEvent = null;
        mWeb = null;
    }


    ///////////////////////////////////////////////////////////////////////////
    // ResFileGet
    ///////////////////////////////////////////////////////////////////////////

    private WebResourceResponse getLocalResFile(String url){

        // Null means no local override; it is returned for an empty URL, a detached client or a
        // URL with no cache entry.
        if(J.empty(url)) {return null;}
        if (mWeb == null) {return null;}

        String res = WebUtils.getLocalResCache(url,false);
        if(res == null){return null;}

        // The first two characters of the cached value pick the source, and everything from the
        // fourth character on is its argument. "as" serves that asset, "js" a stored script and
        // "nt" an empty blocking response; any other prefix falls through to null.
        switch (res.substring(0, 2)) {
            case "as":
                return getWebResourceResponse(res.substring(3));
            case "nt":
                return new WebResourceResponse(null,null,null);
            case "js":
                return getWebResourceScript(res.substring(3));
            default:
                break;
        }

        return null;
    }


    /**
     * 获取asset文件夹下的指定文件内容
     *
     * @return asset中文件的内容
     */
    private WebResourceResponse getWebResourceResponse(String fileName) {

        WebResourceResponse wbs = null;

        try {
            InputStream stream = ctx.getResources().getAssets().open(fileName);
            // Every asset is labelled text/javascript in UTF-8, whatever its content. An asset
            // that cannot be opened yields null, so the request goes on to the intercept check.
            wbs = new WebResourceResponse("text/javascript", "UTF-8", stream);
        } catch (IOException e) {
            wbs = null;
        }

        return wbs;
    }


    /**
     * 获取本地响应 Script
     */
    private WebResourceResponse getWebResourceScript(String val){
        // An unknown script name blocks the request with an empty response instead of falling back
        // to the network.
        WebScriptItem item = WebScriptUtils.getScript(val);
        if(item == null) {return
                new WebResourceResponse(null,null,null);
        }
        // The stored code becomes the response body, so the page gets the script without a network
        // fetch.
        ByteArrayInputStream bais = new ByteArrayInputStream(item.code.getBytes());
        return new WebResourceResponse("text/javascript", "UTF-8", bais);
    }

}
