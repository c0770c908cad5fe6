/*
 * A WebView from the X5 SDK that plays video inside a local HTML page loaded by VPlayView. The
 * page reports playback through the "webmx" JavaScript bridge. progress stores the current time
 * and forwards it, multiplied by 1000, to the OnVideoListener. Speed is applied as the video
 * element's playbackRate, either when the page finishes loading or at once when progress has
 * already been reported. Full-screen requests from the page move its custom view into Manager's
 * full-screen container and hide this WebView until it leaves.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.pageview.video.event.OnVideoListener;
import cn.nr19.mbrowser.view.main.pageview.video.event.VideoInfoType;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5PlayView extends WebView {

    private OnVideoListener nVideoListener;
    private Activity ctx;
    private View xCustomView;
    private IX5WebChromeClient.CustomViewCallback xCustomViewCallback;
    private int width;
    private int height;
    private String speed;
    private int nStartProgress;
    /**
     * The last progress reported by the page; a value above 0 shows the video element is playing,
     * so the speed can be set directly.
     */
    private int nCurProgress;

    public void setStartProgress(int startProgress) {
        this.nStartProgress = startProgress;
    }

    /**
     * An empty speed is ignored and the previous one is kept. The string is put into the script
     * unquoted, so "1.5" becomes playbackRate=1.5.
     */
    public void setSpeed(String s) {
        if ( J.empty(s) ) return;
        speed = s;
        /// 如果播放倍速改变了，而视频已加载完成则直接设置.
        if ( nCurProgress > 0 )
            evaluateJavascript("document.getElementById('videoPlay').playbackRate="+speed,null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    public X5PlayView(Context context) {
        super(context);
        // ctx stays null when the context is not an Activity, and onShowCustomView uses it without
        // a check.
        if ( context instanceof Activity ) {
            ctx = (Activity) context;
        }

        addJavascriptInterface(new WebMx(),"webmx");
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // There are three outcomes. If a custom view is already shown, the new one is
                // dismissed at once. If Manager holds another full-screen view, that one is closed
                // instead. Otherwise this view goes full screen in landscape and is restored by
                // the callback below.
                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                setVisibility(INVISIBLE);

                if (xCustomView != null)        {
                    customViewCallback.onCustomViewHidden();
                }else if ( Manager.getFullScreenView() != null) {
                    Manager.closeFullScreen();
                }else {
                    xCustomViewCallback = customViewCallback;
                    xCustomView = view;

                    Manager.startFullScreen(view,true,fullScreen -> {
                        if ( !fullScreen ) {
                            xCustomView = null;
                            setVisibility(VISIBLE);
                            xCustomViewCallback.onCustomViewHidden();
                        }
                    });
                    getChileView(view);
                }

            }

            @Override
            public void onProgressChanged(WebView webView, int p) {
                super.onProgressChanged(webView, p);
                // 当 网页加载完毕执行
                if ( p == 100 ) {
                    App.uiThread(()->{
                        if (!J.empty(speed))
                            evaluateJavascript("document.getElementById('videoPlay').playbackRate="+speed,null);
                    });
                }
            }

            @Override
            public void onHideCustomView(){
                super.onHideCustomView();
                // Does nothing unless this view owns a custom view; the state is reset in the
                // startFullScreen callback above.
                if (xCustomView == null)
                    return;
                try {
                    Manager.closeFullScreen();
                    App.log("取消全屏");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        init();
    }

    private void init() {
        WebSettings ws = getSettings();  /// 获取 webview 默认配置
        ws.setJavaScriptEnabled(true);  /// 开启 js
        ws.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);// 页面调用
        // 允许无需手势自动播放媒体
        ws.setMediaPlaybackRequiresUserGesture(false);
        //定位权限
        ws.setGeolocationEnabled(false);
        //获取焦点
        ws.setNeedInitialFocus(false);

        // Any exception from getting the X5 extension or from the call shows a dialog telling the
        // user to switch the page engine to X5.
        try {

            Bundle b = new Bundle();
            b.putBoolean("standardFullScreen", false);
            b.putBoolean("supportLiteWnd", false);
            b.putInt("DefaultVideoScreen", 1);
            getX5WebViewExtension().invokeMiscMethod("setVideoParams",b);
        }catch (Exception e) {
            DiaTools.text(ctx,"" +
                    "未成功加载X5内核\n" +
                    "\n" +
                    "请在设置 网页设置 将内核设置为X5，然后选择X5调试进行测试后使用。");
            e.printStackTrace();
        }
    }

    /**
     * 获取第一个布局
     */
    public void getChileView(View view){
        // Only inspects the hierarchy and writes a log entry; no view is changed.
        if ( !(view instanceof ViewGroup) ) return;
        ViewGroup xGroup = (ViewGroup) view;

        if ( xGroup.getChildCount() == 1){
            View v = xGroup.getChildAt(0);
            if ( v instanceof ViewGroup){
                ViewGroup xGroup2 = (ViewGroup) getChildAt(0);
                App.log("te",xGroup2.getChildCount());
            }
        }
    }

    /**
     * JS 交互
     */
    public class WebMx {

        /**
         * JS 回调
         */
        @JavascriptInterface
        public void callback(String data) {
            App.log("callback",data);
            if ( J.empty(data)) return;
        }

        @JavascriptInterface
        public void progress(int progress){
            // The page time is multiplied by 1000 for the listener: 12 becomes 12000.
            nCurProgress = progress;
            if ( nVideoListener != null) {
                nVideoListener.change(VideoInfoType.info_progress_change,progress * 1000);
            }
        }

        @JavascriptInterface
        public void canplay(String data) {
            // Only logs the data; playback state is not changed.
            App.log("canplay",data);

        }
    }

    /**
     * Only the progress bridge method reads this listener.
     */
    public void setOnVideoInfoListener(OnVideoListener nVideoListener) {
        this.nVideoListener = nVideoListener;
    }

}
