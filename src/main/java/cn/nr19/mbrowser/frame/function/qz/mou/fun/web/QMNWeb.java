/*
 * Module view that shows a web page: onStart builds a WebView with JavaScript and DOM storage and
 * reports page start and finish as states, load opens the host url, and kill destroys the view.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.fun.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.frame.function.qz.run.ui.QMNAbs;
import cn.nr19.u.utils.J;

/**
 * 网页模块：在模块内用网页视图打开宿主地址（QnHost.url）
 */
public class QMNWeb extends QMNAbs {

    private WebView mWeb;

    public QMNWeb(Context ctx) {
        super(ctx);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public String onStart() {
        mWeb = new WebView(getContext());
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setDomStorageEnabled(true);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Page start and finish become NexState start and complete, which the base class
                // turns into busy and done states.
                onState(NexState.start, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onState(NexState.complete, null);
            }
        });
        addView(mWeb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The view is added even when there is no url, so the returned message reaches the base
        // class as a failure while the blank WebView stays in place.
        if (nHost == null || J.empty(nHost.url)) return "网页地址为空";
        return null;
    }

    @Override
    public void load() {
        if (mWeb != null && nHost != null && !J.empty(nHost.url)) mWeb.loadUrl(nHost.url);
    }

    @Override
    public void reload() {
        if (mWeb == null) return;
        // Chooses, by J.empty on the WebView's current url, between starting again from the host
        // url through load and reloading the WebView's own page.
        if (J.empty(mWeb.getUrl())) load();
        else mWeb.reload();
    }

    @Override
    public void kill() {
        if (mWeb != null) {
            removeView(mWeb);
            // Setting the field to null after destroy makes later load and reload calls do
            // nothing.
            mWeb.destroy();
            mWeb = null;
        }
    }
}
