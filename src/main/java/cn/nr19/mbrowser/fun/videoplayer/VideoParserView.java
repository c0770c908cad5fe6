/*
 * A WebView that loads a page to sniff video URLs. Every resource request passes through
 * shouldInterceptRequest. There, stylesheet, font and image requests are answered from bundled
 * assets, and other URLs go to newLink, which posts video-looking links to OnParseEvent on
 * MyApp.handler. inin loads the page and starts a timer. Once newLink has set isWebLoadComplete,
 * each tick injects a script that reports video element sources through the webmx bridge, then the
 * optional custom script. Set the listener and script before inin so the first results reach them;
 * stop clears the listener and timer, and kill also destroys the view.
 */
package cn.nr19.mbrowser.fun.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.m.cn.CnTimer;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class VideoParserView extends WebView {
    private OnParseEvent nParserEvent;
    /**
     * 定时对页面更新检查，看页面加载好了没有，如果加载好了，就执行js
     */
    private CnTimer nTimer;

    /**
     * Last URL seen by newLink; only a URL identical to the immediately preceding one is skipped.
     */
    private String mlink;

    private String nPutJs;

    public VideoParserView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowUniversalAccessFromFileURLs(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets http resources load inside https pages, so their requests also reach the
            // interceptor.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        this.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Assets are tried first; only requests not answered locally are sniffed and then
                // loaded normally.
                WebResourceResponse rs = getMyWebRes(url);
                if(rs != null) return rs;
                newLink(url,null);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                WebResourceResponse rs = getMyWebRes(url);
                if(rs != null) return rs;
                // This overload also passes the request headers, so reported video URLs carry the
                // headers the page sent; the older overload passes null.
                newLink(request.getUrl().toString(),request.getRequestHeaders());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are not loaded, so nothing is sniffed from them.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(nParserEvent != null ) nParserEvent.onError(description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps redirects and navigations inside this view, so their
                // requests are intercepted too.
                return false;
            }
        });
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // The name must match window.webmx in the script injected by putJs.
        addJavascriptInterface(new WebMx(),"webmx");
    }

    public void putJs() {
        // Runs on every timer tick, so the same src can be reported many times; addVideoUrl drops
        // values that J.empty2 rejects.
        evaluateJavascript
                ("$videotag = new Array(\"video\",\"mip-video\");\n" +
                        "for(i=0;i<$videotag.length;i++){\n" +
                        "    $ls = document.querySelectorAll($videotag[i]);\n" +
                        "    for(i2=0;i2<$ls.length;i2++){\n" +
                        "        window.webmx.addVideoUrl(($ls[i2].src));\n" +
                        "    }\n" +
                        "}",null);
        if(!J.empty2(nPutJs))
            evaluateJavascript(nPutJs,null);
    }

    /**
     * Set false by inin and set true only by a newLink call that gets past all of its early
     * returns.
     */
    private boolean isWebLoadComplete;

    public final class WebMx {

        /**
         * Called on the WebView's JavaScript bridge thread, so, like newLink, it posts its result
         * to MyApp.handler.
         */
        @JavascriptInterface
        public void addVideoUrl(String url){
            if(J.empty2(url)) {
                return;
            }
            MyApp.handler.post(() -> {
                if(nParserEvent != null)
                    nParserEvent.onFindUrl(url,UUrl.getFileExt(url),null);
            });
            return;

        }

    }

    /**
     * 字体、图片、样式请求改用本地资源
     */
    private WebResourceResponse getMyWebRes(String url) {
        // For example, ".../style.css" is served js/a.css and ".../logo.png" is served js/a.png. A
        // URL without an extension, or with any unlisted extension, gets null and loads normally.
        String ext = UUrl.getFileExt(url);
        if(ext == null) return null;
        String res = "";
        switch (ext) {
            case "css":
                res = "js/a.css";
                break;
            case "js":
                UText.getFileName(url);
                break;
            case "woff":
            case "woff2":
            case "ico":
            case "jpg":
            case "png":
            case "gif":
                res = ("js/a.png");
                break;
            default:
                break;
        }
        if(!res.equals("")) return getWebResourceResponse(res);
        return null;
    }

    @SuppressLint("NewApi")
    private WebResourceResponse getWebResourceResponse(String file) {
        WebResourceResponse rs = null;
        try {
            InputStream is = MyApp.ctx.getResources().getAssets().open(file);
            // If the asset cannot be opened, null is returned and the request goes to the network.
            rs = new WebResourceResponse("text/javascript", "UTF-8", is);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rs;
    }

    private void newLink(String url, @Nullable Map<String, String> headers) {
        // URLs shorter than five characters and direct repeats are ignored before any parsing.
        if(url.length()<5) return;
        if(url.equals(mlink)) return;
        mlink = url;
        try {
            String end = UUrl.getFileExt(url);
            if(end == null) return;

            //完全匹配
            if(UUrl.isVideoHz(end)) {
                // A URL whose own extension passes isVideoHz is reported as is and the method
                // returns, leaving isWebLoadComplete unchanged.
                MyApp.handler.post(() -> {
                    if(nParserEvent != null)
                        nParserEvent.onFindUrl(url, end, headers);
                });
                return;
            };

            //正则匹配
            String[] regs = {".m3u8",".mp4",".flv",".mky"};
            toz:for (String item: regs) {
                //过滤无效链接
                if(!url.contains(item)) continue;

                List<String> urls = UUrl.getVideoUrlReg(url);
                for(String ref : urls) {

                    MyApp.handler.post(() -> {
                        if(nParserEvent != null)
                        nParserEvent.onFindUrl(ref, UUrl.getFileExt(ref), headers);
                    });

                }
                break toz;
            }

            // Posted like the callbacks above, since this runs on the request thread.
            if(url.contains("play.g3proxy.lecloud.com/vod/")) {
                // Reported as m3u8 whatever the URL's own extension is.
                MyApp.handler.post(() -> {
                    if(nParserEvent != null)
                        nParserEvent.onFindUrl(url,"m3u8",headers);
                });
            }

        } catch (Exception e) {
            // Errors from the URL helpers are printed and swallowed; flow still reaches the flag
            // below.
            e.printStackTrace();
        }

        isWebLoadComplete = true;
    }

    public void inin(String url) {
        // resumeTimers resumes JavaScript timers for every WebView in the process, and onResume
        // undoes the onPause done in stop.
        resumeTimers();
        onResume();
        loadUrl(url);
        isWebLoadComplete = false;
        // Stopping the old timer keeps repeated inin calls from leaving several timers injecting
        // scripts.
        if(nTimer != null) nTimer.stop();
        nTimer = new CnTimer();
        nTimer.start(0, 1000, new CnTimer.OnListener() {
            @Override
            public void count(int count) {
                // Ticks before the flag is set do nothing.
                if(isWebLoadComplete) {
                    putJs();
                }
            }

            @Override
            public void finish() {
            }
        });
    }

    public void setPutJs(String putJs) {
        this.nPutJs = putJs;
    }

    public void setOnParseListener(OnParseEvent event) {
        nParserEvent = event;
    }

    /**
     * The view cannot be used again after this.
     */
    public void kill() {
        stop();
        destroy();
        removeAllViews();
    }

    public void stop() {
        // Cleared first so callbacks already posted to the handler hit the null check. Only this
        // WebView is paused; JS timers of other WebViews in the process keep running.
        nParserEvent = null;
        onPause();
        if(nTimer != null) nTimer.stop();
        stopLoading();
        // Replaces the page so its scripts and media stop running.
        loadUrl("about:blank");
    }

    /**
     * onFindUrl arrives on MyApp.handler's thread, with null heads for URLs found through the
     * bridge or the older intercept overload; onError is called directly from the WebViewClient.
     */
    public interface OnParseEvent {
        void onFindUrl(String url, String fromExt, @Nullable Map<String, String> heads);
        void onError(String msg);
    }

}
