/*
 * Loads a page in a WebView to find playable video URLs and reports them through OnParseEvent.
 * Every resource request passes through newLink, which reports links whose file extension marks
 * them as video or that the extra regex extracts, and downloads are checked the same way. Once
 * newLink has handled a request with a non-video extension, the one-second timer started by start
 * runs putJs, which asks the page's video elements for their src through the webmx bridge and
 * starts a slow scroll loop. The first URL the bridge reports stops parsing, and stop clears the
 * listener so queued callbacks are dropped.
 */
package cn.nr19.mbrowser.view.main.pageview.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.nr19.mbrowser.App;
import cn.nr19.u.UTimer;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/*
视频解析器
 */
public class VideoParserView extends WebView {

    /**
     * Extra matching rule handed to UUrl.getVideoUrlReg in newLink; set on each start call.
     */
    public String nVideoEqRegex;
    /**
     * isScrolling is true while the scroll loop runs and is reset by start; isWebLoadComplete
     * gates the injection timer and is set only by newLink.
     */
    private boolean isScrolling,isWebLoadComplete;
    private int scrollheight,contentHeight;
    /**
     * scrollTimer drives scrollWebview every 50 ms and nTimer drives putJs every 1000 ms; onPause
     * stops both.
     */
    private UTimer scrollTimer,nTimer;
    /**
     * nPutJs is extra script run after the built-in scan; mlink holds only the last URL newLink
     * saw, so only back-to-back repeats are skipped.
     */
    private String nPutJs,mlink;


    public VideoParserView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportMultipleWindows(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//用于设置webview放大，缩小
        settings.setDisplayZoomControls(false);//隐藏webview缩放按钮
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Initial scale is a percentage chosen so a 1280-wide page fits the screen width, e.g. a
        // 720 px wide screen gives 720*100/1280 = 56.
        setInitialScale(App.getWinInfo().width * 100 / 1280);
        settings.setAllowUniversalAccessFromFileURLs(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        setWebViewClient(new WebViewClient(){
            // Both overloads first try a bundled asset for fonts, images and CSS; only requests
            // not answered that way go to newLink and then load normally.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 加载视频链接
                WebResourceResponse wr = getMyWebRes(url);
                if(wr != null)
                    return wr;
                newLink(url,null);
                return super.shouldInterceptRequest(view,url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse wr = getMyWebRes(request.getUrl().toString());
                if(wr != null)
                    return wr;
                newLink(request.getUrl().toString(),request.getRequestHeaders());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书无效时拒绝加载
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(nParserEvent != null)
                    nParserEvent.onError(description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Returning false lets the WebView load every navigation itself, so new pages keep
                // loading inside this view.
                return false;
            }
        });
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Exposes WebMx to page scripts as window.webmx, which the scan script in putJs calls.
        addJavascriptInterface(new WebMx(),"webmx");
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if(J.empty(url))
                    return;
                // A download is reported when its file extension is a video one, otherwise when
                // UUrl.getType of the URL passes isVideoQZ; anything else is ignored.
                if(UUrl.isVideoHz(UUrl.getFileExt(url))) {
                    if(nParserEvent != null)
                        nParserEvent.onFindUrl(url, UUrl.getFileExt(url),null);
                } else if(UUrl.isVideoQZ(UUrl.getType(url))) {
                    if(nParserEvent != null)
                        nParserEvent.onFindUrl(url, UUrl.getType(url),null);
                }
            }
        });

    }

    private void putJs() {
        // The scripts run through App.run and are skipped once stop has cleared the listener.
        App.run(activity -> {
            if(nParserEvent == null)
                return;
            // 站群处理
            String js = "$videotag = new Array(\"video\",\"mip-video\",\"video > source\");\n" +
                    "for(i=0;i<$videotag.length;i++){\n" +
                    "    $ls = document.querySelectorAll($videotag[i]);\n" +
                    "    for(i2=0;i2<$ls.length;i2++){\n" +
                    "        window.webmx.addVideoUrl(($ls[i2].src));\n" +
                    "    }\n" +
                    "}";
            // Collects the src of every video, mip-video and video > source element and hands each
            // one to webmx.addVideoUrl.
            evaluateJavascript(js,null);
            // The configured extra script runs after the scan, only when setPutJs gave text that
            // J.empty2 does not reject.
            if(!J.empty2(nPutJs)) {
                evaluateJavascript(nPutJs, null);
            }

        });


        // 单页处理
        // 启动滚动
        if(!isScrolling) {
            // If the content height was still zero, isScrolling stays false and the next timer
            // tick tries again.
            scrollWebview();
        }

    }

    // 缓慢滚动区域
    private void scrollWebview() {
        // The content height is read once when scrolling begins; a zero height leaves isScrolling
        // false so no timer is started.
        if(!isScrolling) {
            scrollheight = 0;
            contentHeight = getContentHeight();
            isScrolling = contentHeight != 0;

        }
        if(!isScrolling) return;
        if(scrollTimer == null)
            scrollTimer = new UTimer().inin(getContext());
        // Every 50 ms the view moves down 20 px, clamps at the content height and then wraps to
        // the top, e.g. with height 50 the positions are 20, 40, 50, then 0 is stored so the next
        // tick scrolls to 20.
        scrollTimer.start(0, 50, new UTimer.OnListener() {
            @Override
            public void count(int c) {
                if (isScrolling) {
                    scrollheight += 20;
                    if (scrollheight > contentHeight) {
                        scrollheight = contentHeight;
                    }
                    scrollTo(0, scrollheight);
                    if (scrollheight >= contentHeight) {
                        scrollheight = 0;
                    }
                }
            }
            @Override
            public void finish() {

            }
        });


    }

    /**
     * 获取自定义的静态文件资源
     * @param url 页面请求的文件
     * @return WebResourceResponse 或 null
     */
    private WebResourceResponse getMyWebRes(String url) {
        // Font, image and CSS extensions get a bundled asset instead of a network load; a null
        // extension or any other type returns null so the request proceeds normally.
        String ext = UUrl.getFileExt(url);
        if(ext == null)
            return null;
        switch (ext) {
            case "woff":
            case "woff2":
            case "jpg":
            case "ico":
            case "png":
            case "gif":
                return getWebResourceResponse("js/a.png");
            case "css":
                return getWebResourceResponse("js/a.css");
        }
        return null;
    }

    private WebResourceResponse getWebResourceResponse(String path) {
        WebResourceResponse wr = null;
        // On IOException the result stays null, so the caller lets the request load normally.
        try {
            InputStream inputstream = App.ctx.getResources().getAssets().open(path);
            wr = new WebResourceResponse("text/javascript", "UTF-8", inputstream);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return wr;
    }

    private void newLink(String url,Map<String, String> map) {
        // Too-short URLs and an exact repeat of the previous URL are dropped before any matching.
        if(url.length() < 5) {
            return;
        }
        if(url.equals(mlink)) {
            return;
        }
        mlink = url;

        try {
            String type = UUrl.getFileExt(url);
            // A URL without a file extension stops here and, like a direct video file, does not
            // set isWebLoadComplete.
            if(type == null)
                return;
            // A direct video file is reported on the UI thread, with request headers when they
            // were available.
            if(UUrl.isVideoHz(type)) {
                App.uiThread(()->{
                    if(nParserEvent != null)
                        nParserEvent.onFindUrl(url,type,map);
                });
                return;
            }
            // 扩展正则
            List<String> ls = UUrl.getVideoUrlReg(url,nVideoEqRegex);
            // Each URL the regex extension extracts is reported separately with its own file
            // extension.
            if(ls != null)
                for(String s2 : ls) {
                    App.uiThread(()->{
                        if(nParserEvent != null)
                        nParserEvent.onFindUrl(s2,UUrl.getFileExt(s2),map);
                    });
                }
            // 乐视视频处理
            if(url.contains("play.g3proxy.lecloud.com/vod/")) {
                // A URL containing this fixed path is reported as m3u8 even though its extension
                // differs.
                if(nParserEvent != null)
                    nParserEvent.onFindUrl(url,"m3u8",map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after any handled non-video URL, including one whose matching threw, so the
        // injection timer begins calling putJs.
        isWebLoadComplete = true;

    }

    /**
     * Resets the scan state and replaces any earlier injection timer before loading, so a previous
     * run cannot keep injecting; resumeTimers and onResume undo the pause left by stop.
     */
    public void start(String url, String eqRegex) {
        nVideoEqRegex = eqRegex;
        super.resumeTimers();
        onResume();
        isScrolling = false;
        isWebLoadComplete = false;
        // 启动js注入检测器
        if(nTimer != null)
            nTimer.stop();
        nTimer = new UTimer();
        // Polls every second; putJs runs on each tick once the flag is set, so the scan repeats
        // until stop or onPause halts the timer.
        nTimer.start(0, 1000, new UTimer.OnListener() {
            @Override
            public void count(int i) {
                if(isWebLoadComplete) {
                    putJs();
                }
            }

            @Override
            public void finish() {

            }
        });
        loadUrl(url);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void setPutJs(String js) {
        nPutJs = js;
    }

    // 回调对象
    private OnParseEvent nParserEvent;

    public void setOnParseListener(OnParseEvent event) {
        nParserEvent = event;
    }

    public void kill() {
        stop();
        // WebView timers are process-wide, so resumeTimers here affects every WebView in the app,
        // not only this one.
        super.resumeTimers();
        destroy();
        removeAllViews();
    }

    public void stop() {
        // Clearing the listener first makes callbacks already queued on the UI thread return
        // without reporting and stops putJs from injecting.
        nParserEvent = null;
        if(nTimer != null)
        nTimer.stop();
        onPause();
        stopLoading();
        loadUrl("about:blank");
    }


    @Override
    public void onPause() {
        // 停止timer
        if(scrollTimer != null)
            scrollTimer.stop();
        if(nTimer != null)
            nTimer.stop();
        super.onPause();
    }

    @Override
    public void onResume() {

        super.resumeTimers();
        super.onResume();
    }

    /*
    事件
     */
    public interface OnParseEvent {
        /**
         * header holds the request headers for URLs from the request overload and is null from
         * downloads, the page script and the string overload.
         */
        void onFindUrl(String url,String type,Map<String, String> header);
        void onError(String message);
    }

    /*
    Html 交互接口
     */
    public final class WebMx {

        /**
         * Called from the page script on a WebView background thread, so reporting is posted to
         * the UI thread. Empty text and the literal "undefined" are ignored, and the first
         * reported URL calls stop, ending the scan.
         */
        @JavascriptInterface
        public void addVideoUrl(String url){

            if(!J.empty2(url)) {
                if(url.equals("undefined"))
                    return;
                // 字符处理
                App.uiThread(()->{
                    if(nParserEvent == null)
                        return;
                    nParserEvent.onFindUrl(url, UUrl.getFileExt(url),null);
                    stop();
                });

            }
        }

        @JavascriptInterface
        public void code(String toString) {
            // 字符串到处
        }
    }

}
