/*
 * A WebView subclass that is the browser's page core: it ties this view to a WebEvent listener, a
 * WebHelper that holds per-page state, the two client classes below and a JavaScript bridge named
 * "webmx". init runs from both constructors and builds the helper, but inin must be called before
 * any page loads, because the clients and most callbacks read nEvent and ctx. Navigations go
 * through loadUrl, reload or newUrl, which record the URL and domain in the helper, fire the start
 * events and fetch the page's plugin list. Touch and over-scroll hooks decide whether an enclosing
 * ViewPager may steal horizontal swipes.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.web1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import cn.m.cn.CnFile;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.Out;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.elweb.WebEmToolsListener;
import cn.nr19.mbrowser.ui.page.web.web.TouchEventRunnable;
import cn.nr19.mbrowser.ui.page.web.web.core.WebEvent;
import cn.nr19.mbrowser.ui.page.web.web.core.WebUtils;
import cn.nr19.mbrowser.ui.page.web.web.core.c.WebHelper;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginRunType;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

public class MWebView extends WebView {

    private MWebViewChromeClient nWebChromeClient;
    public WebEvent nEvent;
    /**
     * Activity passed to inin; used for downloads and by the clients, so it is null until inin
     * runs.
     */
    public Activity ctx;
    public WebHelper nHelper;
    /**
     * Written by MWebViewChromeClient: true while a page video is shown fullscreen, and false
     * again once it is hidden.
     */
    public boolean isFullscreenIng;
    /**
     * True only when the last over-scroll hit the top edge vertically (clamped with scrollY 0).
     */
    public boolean beTop;

    public MWebView(Context context) {
        super(context);
        init();
    }

    // 构造方法传入一个上下文和属性集
    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Settings are applied here, before any client exists; the listeners and clients are attached
     * later in inin.
     */
    public void init() {
        nHelper = new WebCoreHelper(this);
        nHelper.ininSettings();
    }


    @JavascriptInterface
    public void inin(Activity ctx, WebEvent nEvent) {
        this.ctx = ctx;
        this.nEvent = nEvent;
        addJavascriptInterface(new WebMx(),"webmx");
        setWebViewClient(new MWebViewClient(this));
        nWebChromeClient = new MWebViewChromeClient(ctx, this);
        setWebChromeClient(nWebChromeClient );
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            StartDownload(url, userAgent, contentDisposition, mimetype, contentLength);
        });
        // Calls super directly so the helper's long-click listener is set on the WebView itself.
        super.setOnLongClickListener(nHelper.getLongClickListener());
    }


    /**
     * view is null when called from newUrl; the helper is reset before the page listener hears of
     * the new URL.
     */
    public void ev_loadStart(WebView view , String nUrl , Bitmap favicon){
        nHelper.ev_loadStart();
        nEvent.onPageStarted(view, nUrl, favicon);
    }

    /**
     * The list is cleared at once so a previous page's plugins are not served while the new list
     * loads in the background. If the helper reports its API script already loaded when the list
     * arrives, the plugins run right away at the end stage.
     */
    private void get_plugin(String nurl){
        nHelper.nPluginList.clear();
        if(nHelper.nEnableWebPlugin)
            PluginUtils.getPlugin(nurl, nPluginList -> {
                nHelper.nPluginList = nPluginList;
                if(nHelper.isLoadYhApiJsComplete){
                    nHelper.ininPlugin(PluginRunType.end);
                }
            });
    }

    @Override
    public void loadUrl(String url) {
        // Only strings of 11 or more characters that start with "javascript:" skip the page
        // bookkeeping. "javascript:f()" only runs the script, while "a.com" (shorter than 11) is
        // treated as a new page, gets ev_reloadPage and has its config applied.
        if(!(url.length() >= 11 && url.substring(0,11).equals("javascript:"))){
            ev_reloadPage(url);
            nHelper.ininConfig(url);
        }
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        // Uses the current URL so helper state, listeners and plugins are refreshed the same way
        // as for loadUrl.
        ev_reloadPage(getUrl());
        super.reload();
    }

    /**
     * Records the URL and domain in the helper before firing the start events and requesting
     * plugins, so those steps see the new page.
     */
    private void ev_reloadPage(String nUrl){
        nHelper.nUrl = nUrl;
        nHelper.nDomainName = UUrl.getDomainName(nUrl);

        if(debugListener != null){
            debugListener.reload();
        }

        ev_loadStart(this , nUrl , null);
        get_plugin(nUrl);
    }

    /**
     * Returns true to stop the WebView loading nUrl and false to let it load. While debugging, all
     * navigation is blocked. Non-http(s) schemes go to nHelper.openLink, and only if its callback
     * reports true is M.openLink called.
     */
    public boolean newUrl(String nUrl, WebResourceRequest view){
        if(nHelper.nIsDebugIng){
            return true;
        }
        String nType = UUrl.getType(nUrl);
        if(!nType.equals("http")&& !nType.equals("https")){
            nHelper.openLink(this, nUrl, state -> {
                if(state){
                    M.openLink(getContext(),nUrl);
                }
            });
            return true;
        }
        // A null request comes from the old String overload and from new-window handling. Subframe
        // loads, redirects and loads without a user gesture are left to the WebView, so only
        // tapped main-frame links reach nEvent.
        if(view != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(!view.isForMainFrame()){
                    return false;
                }
            }
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                if(view.isRedirect()){
                    return false;
                }
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(!view.hasGesture())return false;
            }
        }
        // nEvent.startLoad decides whether another component takes the URL. When it returns false
        // the WebView loads it here, so the start events are fired for this view.
        boolean ls = nEvent.startLoad(this, nUrl);
        if(!ls){
            ev_loadStart(null , nUrl , null);
        }
        return ls;
    }

    public void StartDownload(String url, String userAgent,
                              String contentDisposition, String mimetype,
                              long contentLength){
        // The download is only started when the helper allows it. Afterwards, if the page has no
        // title or URL (a tab opened only for the download), MFn.back is called.
        if(nHelper.nEnableDownload)
            WebUtils.Download(ctx, url, userAgent, contentDisposition, mimetype, contentLength);
        if(J.empty(getTitle()) || J.empty(getUrl())){
            MFn.back();
        }
    }

    private WebEmToolsListener debugListener;

    public void setEmtoolsListener(WebEmToolsListener debugListener) {
        this.debugListener = debugListener;
    }

    /**
     * Debugging can only be turned on once the helper's main script has loaded. Otherwise the
     * state is forced to false and the page is told so. The returned value is the state actually
     * set.
     */
    public boolean setDebugState(boolean state) {
        if(state  && nHelper.isLoadMJsComplete){
            nHelper.nIsDebugIng = true;
            nHelper.loadJs("setDebugState(true)");
        }else{
            nHelper.nIsDebugIng = false;
            nHelper.loadJs("setDebugState(false)");
        }
        return nHelper.nIsDebugIng;
    }

    public boolean getDebugState(){
        return nHelper.nIsDebugIng;
    }

    /**
     * 截取当前可见区域的图片
     */
    public Bitmap screenShot() {
        if (getHeight() < 1) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Re-lays the view at its current bounds before drawing it into the canvas.
        layout(getLeft(), getTop(), getRight(), getBottom());
        Drawable background = getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        draw(canvas);
        return bitmap;
    }

    /**
     * Methods called from page JavaScript through the "webmx" object. They run on a WebView-owned
     * background thread, which is why work that touches views is posted to the main handler or the
     * UI thread.
     */
    public final class WebMx{

        @JavascriptInterface
        public void tmapi_log(String t) {
            MyApp.handler.post(() -> Out.out(0, "油猴插件输出",t,"输出URL："+getUrl()));
        }

        @JavascriptInterface
        public void openUrl(String url){
            MyApp.handler.post(() -> MFn.loadUrl(url,false));
        }

        @JavascriptInterface
        public void eqad(int sp,int st){
            // Both arguments are ignored; each call only adds one to the helper's ad counter.
            nHelper.nAdSize++;
        }

        @JavascriptInterface
        public void getCutPostionElementCode(String code) {
            App.getCtx().runOnUiThread(() -> {

            });
        }

        //初始化脚本完成
        @JavascriptInterface
        public void m_putend(String msg){
            if(J.empty(msg))return;
            msg = msg.trim();
            if(msg.length() < 5){
                return;
            }
            if(msg.substring(0,4).equals("mjs:")){
                nHelper.ev_putJsEnd(msg.substring(4));
            };
        }

        @JavascriptInterface
        public void showCode(String data) {
            MyApp.handler.post(() -> loadData(data,"text/html", "utf-8"));
        }


        @JavascriptInterface
        public void tag(String msg){
            Log.v("LOG"," tag = " + msg);
        }

        /**
         * Releases any pending action state before running the long-press action for position p
         * with the text msg.
         */
        @JavascriptInterface
        public void longTextCallBack(int p ,String msg){
            App.getCtx().runOnUiThread(() -> {
                nHelper.releaseAction();
                nHelper.longClickFun(p,msg);
            });
        }

        /**
         * id indexes the helper's debug value array. Out-of-range ids or a missing array are
         * ignored, and the debug listener gets the whole array after each write.
         */
        @JavascriptInterface
        public void elementValue(int id, String data){
            if(nHelper.nDebugObjCode == null || id < 0 || id >= nHelper.nDebugObjCode.length){
                return;
            }
            nHelper.nDebugObjCode[id] = data;
            if(debugListener != null){
                debugListener.value(nHelper.nDebugObjCode);
            }
        }

        @JavascriptInterface
        public void getCode(String code) {
            if(nHelper.nGetCodeListener != null){
                nHelper.nGetCodeListener.text(code);
            }
            nHelper.nGetCodeListener = null;
        }

        @JavascriptInterface
        public void clearSelectText() {

        }

        @JavascriptInterface
        public void win_log(String d){

        }

        @JavascriptInterface
        public void allowSelectTextMode(boolean st) {
            MyApp.getAty().runOnUiThread(() -> {
                setOnLongClickListener(null);
                new Thread(new TouchEventRunnable((int)nHelper.dX,(int)nHelper.dY,true)).start();

                getHandler().postDelayed(() -> {
                    setOnLongClickListener(nHelper.getLongClickListener());
                    String js = CnFile.getAssets2String(getContext(),"js/copytext.js");
                    nHelper.loadJs_post(js + " ; clearSelectText();");
                },2500);
            });
        }
    }

    public void hideCustomView() {
        nWebChromeClient.hideCustomView();
    }

    @Override
    public void onResume() {
        // pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
        super.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.pauseTimers();
        super.onPause();
    }

    /**
     * 销毁Webview
     */
    public void kill() {
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        stopLoading();
        setWebViewClient(null);
        setWebChromeClient(null);
        M.log("isNotrace",nHelper.nNoRecordMode);
        if(nHelper.nNoRecordMode){
            clearHistory();
            clearCache(true);
            clearFormData();
            clearSslPreferences();
            clearAnimation();
        }
        destroyDrawingCache();
        super.onPause();
        destroy();
        removeAllViews();
    }

    @Override
    protected void onScrollChanged(int i, int i1, int i2, int i3) {
        super.onScrollChanged(i, i1, i2, i3);

        // The content height is scaled to screen pixels and compared with the bottom of the
        // viewport. With content 1000 at scale 2 (2000), height 800 and scrollY 1198 (1998), the
        // difference is 2, which is under 3, so scrollToBottom fires. The bottom check wins over
        // the top check, so a page shorter than the view reports bottom.
        float wvBottom = getContentHeight() * getScale();
        float wvBottom2 = getHeight() + getScrollY();
        if (Math.abs(wvBottom - wvBottom2) < 3) {
            nEvent.scrollToBottom();
        } else if (getScrollY() == 0) {
            nEvent.scrollToTop();
        } else {
            nEvent.scroll(wvBottom, wvBottom2);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Both overloads hand the system's selection mode to the helper, which may return a
        // different mode.
        ActionMode mode = super.startActionMode(callback);
        return nHelper.resolveActionMode(mode);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode mode = super.startActionMode(callback, type);
        return nHelper.resolveActionMode(mode);
    }

    private View.OnTouchListener nTouchListener;

    /**
     * Stores the caller's listener, then asks the helper to install touchListener on this view.
     * touchListener calls the caller's listener, so the caller never replaces the internal logic.
     */
    public void setTouchListener(View.OnTouchListener l){
        nTouchListener = l;
        nHelper.setTouchListener(this,touchListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if(nHelper.isLoadFinish){
                ViewParent parent = MWebView.this.getParentView(MWebView.this);
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }

        }
        if(nTouchListener != null)
            nTouchListener.onTouch(v,event);
        return super.onTouchEvent(event);
    };

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        beTop = clampedY && scrollY == 0;

        // At a horizontal edge the ViewPager is allowed to intercept again, so a further swipe
        // switches pages instead of being consumed by the page.
        if(clampedX) {
            ViewParent parent = getParentView(this);
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Walks up through View parents and returns the first ViewPager, or null when the chain ends
     * at a non-View parent or the root.
     */
    private ViewParent getParentView(View view) {
        ViewParent parent =  view.getParent();
        if (parent == null)return null;
        if (parent instanceof ViewPager) {
            return parent;
        }
        if (parent instanceof  View) {
            return getParentView((View)parent);
        }
        return null;
    }
}
