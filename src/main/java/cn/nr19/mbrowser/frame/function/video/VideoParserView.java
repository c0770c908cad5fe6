/*
 * Loads a web page in a WebView and reports video URLs found in it through OnParseEvent. Every
 * resource request passes through newLink, which checks the file extension, a caller-supplied
 * regex and one fixed host path; page-started downloads are classified the same way. Once a
 * non-video resource has been seen, a repeating timer injects a script that reads the src of video
 * elements and calls back through the webmx bridge, while a second timer keeps scrolling the page
 * down and back to the top. The first URL reported by the bridge stops parsing, and stop, onPause
 * and kill halt both timers.
 */
package cn.nr19.mbrowser.frame.function.video;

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

public class VideoParserView extends WebView {

    private OnParseEvent nParserEvent;
    /**
     * Last URL passed to newLink; a request equal to it is ignored, so only immediate repeats are
     * skipped.
     */
    private String mlink;
    /**
     * 注入js代码
     */
    private String nPutJs;
    /**
     * Ticks from start until stop or onPause, running putJs once isWebLoadComplete is set;
     * scrollTimer drives the page scrolling.
     */
    private UTimer nTimer;
    private UTimer scrollTimer;
    /**
     * Set by newLink once a request gets through its checks; until then putJs is not run.
     */
    private boolean isWebLoadComplete;
    /**
     * True while scrollTimer is moving the page; start resets it so a new page's height is
     * measured again.
     */
    private boolean isScrolling;


    /**
     * 间断滚动
     */
    private int scrollheight;
    /**
     * Content height read when scrolling starts; scrollheight is the current offset and wraps to 0
     * on reaching it.
     */
    private int contentHeight;

    /**
     * 视频链接匹配正则
     */
    public String nVideoEqRegex;

    public VideoParserView(Context context) {
        super(context);
        init();
    }

    private void init() {

        final WebSettings webSettings = getSettings();

        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setMediaPlaybackRequiresUserGesture(false); // 播放多媒体无需用户手动
        webSettings.setSupportMultipleWindows(true); // 支持多窗口

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The second call replaces the first, so TEXT_AUTOSIZING is the layout in effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        // Initial scale as a percentage that fits 1280 page pixels into the screen width; a
        // 720-wide screen gives 720 * 100 / 1280 = 56 after integer division.
        setInitialScale(App.getWinInfo().width * 100 / 1280);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Requests are intercepted to serve local assets for fonts, stylesheets and images, and to
        // scan every other URL for video.
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // This overload has no request headers, so newLink gets null for them.
                WebResourceResponse webResourceResponse = getMyWebRes(url);
                if(webResourceResponse != null) {
                    return webResourceResponse;
                }
                // 监测url
                newLink(url,null);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Unlike the string overload, this one forwards the request headers, which reach
                // onFindUrl as nhis.
                String url = request.getUrl().toString();
                WebResourceResponse webResourceResponse = getMyWebRes(url);
                if(webResourceResponse != null) {
                    return webResourceResponse;
                }
                // 监测url
                newLink(request.getUrl().toString(),request.getRequestHeaders());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时取消加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every navigation inside this WebView.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors reach the listener only while one is set; stop clears it.
                if(nParserEvent != null)
                    nParserEvent.onError(description);
            }
        });

        // 添加js接口
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        addJavascriptInterface(new WebMx(), "webmx");

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads started by the page are checked first by file extension, then by
                // UUrl.getType; the headers argument is always null here.
                if(J.empty(url)) {
                    return;
                }
                // 匹配特定的后缀
                if(UUrl.isVideoHz(UUrl.getFileExt(url))) {
                    if(nParserEvent != null)
                        nParserEvent.onFindUrl(url,UUrl.getFileExt(url),null);
                }else {
                    boolean is = UUrl.isVideoQZ(UUrl.getType(url));
                    if(is) {
                        if(nParserEvent != null)
                            nParserEvent.onFindUrl(url,UUrl.getType(url),null);
                    }
                }
            }
        });
    }

    // 注入需要执行的js
    // 匹配视频
    private void putJs() {

        /**
         * 这个js监测 video 标签。特殊的网站可另外设置对应js
         */
        String js = "$videotag = new Array(\"video\",\"mip-video\",\"video > source\");\n" +
                "for(i=0;i<$videotag.length;i++){\n" +
                "    $ls = document.querySelectorAll($videotag[i]);\n" +
                "    for(i2=0;i2<$ls.length;i2++){\n" +
                "        window.webmx.addVideoUrl(($ls[i2].src));\n" +
                "    }\n" +
                "}";

        // 执行js代码
        this.evaluateJavascript(js,null);

        // The built-in scan above queries video, mip-video and video > source elements and sends
        // each src to webmx.addVideoUrl; the caller's script from setPutJs runs after it on every
        // tick.
        if(!J.empty2(nPutJs)) {
            this.evaluateJavascript(nPutJs,null);
        }

        // Scrolling is started once and then runs from scrollTimer, so later ticks do not restart
        // it.
        if(!isScrolling)
            scrollWebview();
    }

    // 滚动页面
    private void scrollWebview() {

        // A zero content height leaves isScrolling false, and the next putJs call measures the
        // page again.
        if(!isScrolling) {
            scrollheight = 0;
            contentHeight = this.getContentHeight();
            isScrolling = contentHeight != 0;
        }
        if(!isScrolling)
            return;

        // The scroll timer is created once and reused across starts.
        if(scrollTimer == null) {
            scrollTimer = new UTimer().inin(getContext());
        }

        scrollTimer.start(0, 50, new UTimer.OnListener() {
            @Override
            public void count(int i) {
                if(isScrolling) {
                    // Each tick moves down 20 and clamps to the bottom; with contentHeight 50 the
                    // offsets are 20, 40, 50, and the reset to 0 makes the next tick scroll to 20
                    // again.
                    scrollheight = scrollheight + 20;
                    if(scrollheight > contentHeight) {
                        scrollheight = contentHeight;
                    }
                    scrollTo(0, scrollheight);

                    if(scrollheight >= contentHeight) {
                        scrollheight = 0;
                    }
                }
            }
            @Override
            public void finish() {

            }
        });
    }

    private WebResourceResponse getMyWebRes(String url) {
        String type = UUrl.getFileExt(url);
        // A null extension means the request is not intercepted.
        if(type == null)
            return null;

        // Fonts and images get the bundled js/a.png and stylesheets get js/a.css; other types
        // return null and load from the network.
        switch (type) {
            case "woff2":
            case "woff":
                return getWebResourceResponse("js/a.png");
            case "css":
                return getWebResourceResponse("js/a.css");
            case "jpg":
            case "ico":
            case "png":
            case "gif":
                return getWebResourceResponse("js/a.png");
            default:
                return null;
        }
    }

    private WebResourceResponse getWebResourceResponse(String path) {
        // Stays null when the asset cannot be opened, and the request then falls through to
        // newLink and the normal load.
        WebResourceResponse webResourceResponse = null;
        try {
            InputStream open = App.ctx.getResources().getAssets().open(path);
            webResourceResponse = new WebResourceResponse("text/javascript", "UTF-8", open);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return webResourceResponse;
    }

    /**
     * 新的连接
     */
    private void newLink(String url, Map<String,String> nhis) {

        // 排除无效链接
        if(url.length() < 5) {
            return;
        }

        // URLs shorter than five characters were dropped above; here only a repeat of the previous
        // URL is dropped, so the sequence A, B, A handles A twice.
        if(url.equals(mlink)) {
            return;
        }else {
            mlink = url;
        }

        try {

            // Without an extension the method returns before the regex and host checks and before
            // isWebLoadComplete is set.
            String lx = UUrl.getFileExt(url);
            if(lx == null) {
                return;
            }

            // 匹配特定的后缀
            if(UUrl.isVideoHz(lx)) {
                // A video extension reports the URL on the main thread and returns at once, so the
                // regex and host checks are skipped and isWebLoadComplete is left unchanged.
                App.getHandler().post(() -> {
                    if(nParserEvent != null)
                        nParserEvent.onFindUrl(url,lx,nhis);
                });
                return;
            }

            // 尝试匹配自定义的正则
            List<String> redLst = UUrl.getVideoUrlReg(url, nVideoEqRegex);
            // Each regex match is reported separately with its own extension, and the checks
            // continue afterwards.
            if(redLst != null) {
                for(String u : redLst) {
                    App.getHandler().post(() -> {
                        if(nParserEvent != null)
                            nParserEvent.onFindUrl(u,UUrl.getFileExt(u),nhis);
                    });
                }
            }

            // 乐视云的m3u8链接
            if(url.contains("play.g3proxy.lecloud.com/vod/")) {
                // Addresses on this host path are reported as m3u8 whatever their extension.
                App.getHandler().post(() -> {
                    if(nParserEvent != null)
                        nParserEvent.onFindUrl(url,"m3u8",nhis);
                });
            }

        }catch (Exception e) {
            // A failure in the checks is printed and still falls through to set isWebLoadComplete.
            e.printStackTrace();
        }

        // 加载完成
        isWebLoadComplete = true;

    }

    /**
     * 开始解析
     */
    public void start(String url, String lrg) {
        // 开启webview加载
        nVideoEqRegex = lrg;
        // Undoes any process-wide pauseTimers and the pause done by stop or onPause.
        this.resumeTimers();
        this.onResume();

        // 滚动
        isScrolling = false;
        // Both flags are reset so the new page is scanned only after its own first non-video
        // request and its height is measured afresh.
        isWebLoadComplete = false;
        // The previous scan timer is stopped before being replaced, so two scan timers are not
        // left running.
        if(nTimer != null)
            nTimer.stop();
        nTimer = new UTimer();
        // Each tick runs putJs only after newLink has set isWebLoadComplete.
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

    /**
     * 事件监听
     */
    public interface OnParseEvent {
        /**
         * nhis carries request headers only when the URL came from the header-carrying intercept
         * overload; type is the file extension or a type from UUrl.
         */
        void onFindUrl(String url, String type, Map<String,String> nhis);
        void onError(String msg);
    }

    public void setOnParseListener(OnParseEvent listener) {
        nParserEvent = listener;
    }

    public void kill() {
        // stop runs first, so the timers are halted and the listener cleared before the WebView is
        // destroyed.
        stop();
        this.destroy();
        this.removeAllViews();
    }

    /**
     * 停止解析
     */
    public void stop() {
        // Clearing the listener first makes callbacks already posted to the main handler find null
        // and do nothing.
        nParserEvent = null;
        // 停止定时器
        if(nTimer != null)
            nTimer.stop();
        // onPause halts both timers and pauses this WebView before the page is replaced with
        // about:blank.
        onPause();
        this.stopLoading();
        loadUrl("about:blank"); // 清空当前webview
    }

    @Override
    public void onPause() {
        // Both timers stop here, but isScrolling keeps its value until the next start.
        if(scrollTimer != null)
            scrollTimer.stop();
        if(nTimer != null)
            nTimer.stop();
        // Only this WebView is paused; JS timers of other WebViews in the process keep running.
        super.onPause();
    }

    @Override
    public void onResume() {
        // resumeTimers acts on every WebView in the process, undoing a pauseTimers call made
        // anywhere.
        super.resumeTimers();
        super.onResume();
    }

    /**
     * js接口，用于接收js返回数据
     */
    public final class WebMx {

        /**
         * web返回代码
         * @param dataCode
         */
        @JavascriptInterface
        public void code(String dataCode) {

        }

        /**
         * 添加发现的视频源
         * @param url
         */
        @JavascriptInterface
        public void addVideoUrl(final String url) {

            // 检查数据
            if(J.empty2(url) || url.equals("undefined")) {
                // Empty values and the literal text undefined are ignored.
                return;
            }

            // 添加
            // Called on the JavaBridge thread, so the callback is posted to the main thread.
            App.getHandler().post(() -> {
                // The listener is read once, so the null check and the call see the same value.
                OnParseEvent event = nParserEvent;
                if(event != null)
                    event.onFindUrl(url,UUrl.getFileExt(url),null);
            });

            // 结束解析
            App.getHandler().post(() -> {
                // The first reported URL ends parsing. Reports of later calls from the same scan
                // loop are posted after this stop, which clears the listener, so they are dropped.
                VideoParserView.this.stop();
            });
        }

    }

}
