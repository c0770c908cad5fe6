/*
 * Extends the platform WebView with one page's browser behaviour: JavaScript bridges, settings
 * applied from a WebConfigItem, a custom long-press menu, touch tracking for the enclosing scroll
 * container, and an element-inspection mode. Page events flow into a WebHelper, which holds the
 * current url, config, load state, resource list and callback listener; most methods check that
 * helper for null and fall back to a default. The constructor runs init; inin(WebEvent) must come
 * before ininConfig, which uses the view client it creates, and loads are ignored until the helper
 * exists. kill tears the helper and clients down and destroys the view.
 */
package cn.nr19.mbrowser.view.main.pageview.web.mweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.State;
import cn.nr19.mbrowser.utils.UaUtils;
import cn.nr19.mbrowser.view.main.page.WebConfigItem;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.mbrowser.view.main.pageview.web.c.MWeb;
import cn.nr19.mbrowser.view.main.pageview.web.c.OnGetCallbackListener;
import cn.nr19.mbrowser.view.main.pageview.web.c.OnResAddListener;
import cn.nr19.mbrowser.view.main.pageview.web.c.OnWebHelper;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebAdblockItem;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebHelper;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebResItem;
import cn.nr19.mbrowser.view.main.pageview.web.m.OnElementSelectCallbackListener;
import cn.nr19.mbrowser.ui.page.web.web.TouchEventRunnable;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.event.TextListener;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

//from webview
/*
常用的方法在MWeb中
 */
public class MWebView extends WebView implements MWeb {

    //长按菜单细节控制
    protected WebView.HitTestResult nHitTestResult;
    /**
     * Link url, image src and title of the last long-pressed node; a handler fills them when the
     * WebView answers requestFocusNodeHref, and the menu actions in showMenu read them.
     */
    protected String nLckTitle,nLckUrl,nLckSrc;

    //触摸控制 toouch
    public float nDownX,nDownY;
    /**
     * Set once a gesture has moved more than 10 px from the down point or the page over-scrolls,
     * and reset on each down; an up in inspection mode selects an element only while it is false.
     */
    private boolean isScroll;
    /**
     * Receives true on a down when the page state is complete, false otherwise, and !clampedX on
     * each over-scroll.
     */
    private OnBooleanEvent nRequestDisallowInterceptTouchEvent;

    /**
     * Null until inin runs and again after kill; every helper-backed getter below has a fallback
     * value for that case.
     */
    private WebHelper nHelper;
    public OnElementSelectCallbackListener nElementSelectCallbackListener;
    private MWebViewClient mMWebViewClient;
    private MWebViewChromeClient mWebViewChromeClient;
    private ActionMode mActionMode;

    /**
     * Runs the callback only when the helper exists; otherwise the request is dropped with no
     * error.
     */
    @Override
    public void getHelper(OnWebHelper callback) {
        if(nHelper != null){
            callback.call(nHelper);
        }
    }

    public MWebView(Context context) {
        super(context);
        init();
    }

    /**
     * WebView初始化
     */
    private void init(){

        // Construction-time setup: bridges, cache and history reset, long-press handling, download
        // forwarding and touch tracking.
        setOverScrollMode(OVER_SCROLL_NEVER);

        // Four separate WebMx instances under four global names; each works on this view's fields,
        // so pages reach the same methods through any of the names.
        addJavascriptInterface(new WebMx(), "mbrowser");
        addJavascriptInterface(new WebMx(), "mx_browser_obj");
        addJavascriptInterface(new WebMx(), "webmx");
        addJavascriptInterface(new WebMx(), "via");

        //清除缓存
        clearCache(false);
        // A new view starts with an empty back/forward list.
        clearHistory();
        //设置长按菜单
        setOnLongClickListener(getLongClickListener());

        //下载监听
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength)-> getHelper(web -> {
            // Downloads go through the helper, so a download started before inin has created one
            // is ignored.
            web.download(url, userAgent, contentDisposition, mimeType, contentLength);
        }));

        //touch 控制
        ininOnTouchListener();
    }

    /**
     * Creates fresh chrome and view clients on every call but creates the helper only once, so a
     * second call replaces the clients and keeps the helper's state.
     */
    @Override
    public void inin(WebEvent mWebEvent) {
        mWebViewChromeClient = new MWebViewChromeClient(getContext(),this);
        setWebChromeClient(mWebViewChromeClient);
        mMWebViewClient = new MWebViewClient(getContext(),this);
        setWebViewClient(mMWebViewClient);

        //初始化管理类
        if(nHelper == null)
            nHelper = new WebHelper(getContext(),this,mWebEvent);

        // The clients get the event only after the helper is in place.
        mMWebViewClient.inin(mWebEvent);
        mWebViewChromeClient.inin(mWebEvent);
    }

    @Override
    public boolean newUrl(String url, Object call) {
        // Without a helper no url is handled and false is returned.
        if(nHelper == null) return false;
        return nHelper.onNewUrl(url, call);
    }

    @Override
    public void ininConfig(WebConfigItem config) {

        getHelper(h -> h.onConfig(config));

        // Needs the client created by inin; calling ininConfig first would dereference null.
        mMWebViewClient.enableSSLSafeCheup = config.enableSSLSafeCheup;

        WebSettings s = getSettings();
        s.setUserAgentString(UaUtils.getUa(config.ua));//UA

        // With the flag off the layer type is left as it was rather than set to software.
        if(AppConfig.enableHardwareAccelerated)
            setLayerType(View.LAYER_TYPE_HARDWARE,null);//硬件加速


        s.setJavaScriptEnabled(config.enableJavascript);//js
        s.setAllowContentAccess(true);//允许访问文件
        s.setSupportMultipleWindows(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);


        s.setUseWideViewPort(true);//设置网页自适应屏幕大小
        s.setLoadWithOverviewMode(true);//完全适应屏幕

        s.setSupportZoom(true);                      //支持缩放
        s.setBuiltInZoomControls(true);              //支持双指动作
        s.setDisplayZoomControls(false);             //不显示内置缩放工具

        s.setAllowFileAccess(true);                  //能够访问文件系统
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        setHorizontalScrollBarEnabled(false);         //隐藏水平滚动条
        s.setGeolocationEnabled(true);                //启用地址定位
        s.setNeedInitialFocus(true);                  //能够获取焦点
        s.setAllowUniversalAccessFromFileURLs(false); //file URL 的 Js 不可忽略同源策略
        s.setAllowFileAccessFromFileURLs(false);      //file URL 的 Js 不可读取其他本地文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //字体
        s.setStandardFontFamily("sans-serif");
        s.setDefaultFixedFontSize(16);
        s.setDefaultFontSize(16);
        s.setMinimumFontSize(10);
        s.setTextZoom(AppConfig.webTextSize);
        s.setDefaultTextEncodingName("utf-8"); //设置编码

        s.setSaveFormData(!config.enableNoRecord && !config.enableSaveFormData);

        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        // One directory under the app cache dir serves both the geolocation database and the app
        // cache.
        String cacheDirPath = getContext().getCacheDir().getAbsolutePath()+"/webcache";
        s.setGeolocationDatabasePath(cacheDirPath);
        s.setAppCachePath(cacheDirPath);
        s.setAllowFileAccess(true);
        s.setAppCacheEnabled(true);
        // enableLoadCache takes precedence: with it and enableNoRecord both true the mode is
        // LOAD_CACHE_ELSE_NETWORK, and only with it false does no-record switch to LOAD_NO_CACHE.
        if(config.enableLoadCache){
            s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }else {
            if(config.enableNoRecord){
                s.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }else{
                s.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }

        s.setBlockNetworkImage(config.enableNoPic);

        //cookie管理
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is per view and exists only on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this, config.enableThirdCookie);
        }

        setScrollbarFadingEnabled(false);
    }

    /**
     * Ignored until a helper exists; the url is recorded and onStart resets helper state and cache
     * before the real load begins.
     */
    @Override
    public void loadUrl(final String url) {
        if(nHelper == null) return;
        nHelper.nUrl = url;
        onStart();
        super.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,String mimeType, String encoding, String historyUrl) {
        if(nHelper == null) return;
        // For inline data the base url is what the helper records as the current url.
        nHelper.nUrl = baseUrl;
        onStart();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * The one-argument form posts to the UI thread when called elsewhere, since WebView calls
     * belong on that thread and the bridge methods below run off it.
     */
    @Override
    public void evaluateJavascript(final String js) {
        if (Fun.isMainThread() == false) {
            App.uiThread(() -> MWebView.super.evaluateJavascript(js, null));
        } else {
            super.evaluateJavascript(js, null);
        }
    }

    /**
     * Expects a non-null helper; loadUrl and loadDataWithBaseURL check first, while reload, goBack
     * and goForward call it directly.
     */
    public void onStart(){
        nHelper.onStart();
        clearCache(false);
    }

    /**
     * Reached from loadStateChange on the bridge thread, so the color sampling is posted to the UI
     * thread.
     */
    public void onLoadStart(){
        nHelper.onLoadStart();
        App.uiThread(this::getHeadColor);
    }

    public void onLoadComplete(){
        nHelper.onLoadComplete();

        App.uiThread(this::getHeadColor);

        // Shows a toast when the config's enableLM flag is set.
        if(nHelper.nConfig.enableLM)
            App.echo("LIU MANG");
    }

    /**
     * Draws the page into a window-sized RGB_565 bitmap and samples two pixels: near the top-left
     * for the status bar and 50 px above the bottom for the navigation bar. For a 1080x1920 view
     * that is (3,6) and (2,1870). Any exception, such as a sample point outside the bitmap, is
     * swallowed and nothing is reported.
     */
    protected void getHeadColor(){
        try {
            // Nothing to do unless at least one bar follows the page color.
            if(!AppConfig.stateBarColorFollow && !AppConfig.navBarColorFollow){
                return;
            }

            Bitmap bitmap = Bitmap.createBitmap(App.getWinInfo().width,
                    App.getWinInfo().height,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            int w = getWidth();
            int h = getHeight();
            // A view not yet laid out has nothing to sample.
            if(h == 0 || w == 0)
                return;

            // Lays the view out again at its current bounds so draw renders at the measured size.
            layout(getLeft(), getTop(), getLeft() + w, getTop() + h);

            Drawable backgroundDrawable = getBackground();

            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            }
            draw(canvas);

            if(AppConfig.stateBarColorFollow){
                // Tiny views fall back to column or row 0; index 0 in colorChanged means the
                // status bar.
                int color = bitmap.getPixel(w>3? 3 :0, h <=6 ? 0 : 6);
                // -1 is opaque white as an ARGB int, and that color is not reported.
                if(color != -1)
                    App.uiThread(()-> getCallbackListener(event->event.colorChanged(0,color)));
            }

            if(AppConfig.navBarColorFollow){
                // Index 1 in colorChanged means the navigation bar; views 50 px tall or less
                // sample row h.
                int color = bitmap.getPixel(w>3? 2 :0, h > 50 ? h-50 : h);
                if(color != -1)
                    App.uiThread(()-> getCallbackListener(event -> event.colorChanged(1,color)));
            }

        }catch (Exception ignored){
        }
    }

    @Override
    public String getUa() {
        return getSettings().getUserAgentString();
    }

    /**
     * Reloads so the new agent applies; reload also runs onStart.
     */
    @Override
    public void setUa(String ua) {
        getSettings().setUserAgentString(UaUtils.getUa(ua));
        reload();
    }

    /**
     * Empty string when no helper exists.
     */
    @Override
    public String getScriptMd5(){
        if(nHelper != null)
            return nHelper.getScriptMd5;
        return "";
    }

    /**
     * Hands over the helper's callback listener only when both it and the helper exist.
     */
    public void getCallbackListener(OnGetCallbackListener run) {
        if(nHelper != null && nHelper.nCallbackListener != null){
            run.getCallback(nHelper.nCallbackListener);
        }
    }

    /**
     * Updates the stored config and the live setting together, then reloads so already loaded
     * images follow the new mode.
     */
    public void setNoPicMode(boolean yes) {
        if(nHelper == null) return;
        nHelper.nConfig.enableNoPic = yes;
        getSettings().setBlockNetworkImage(yes);
        reload();
    }

    /**
     * With no helper the view counts as stopped.
     */
    public boolean isStop() {
        if(nHelper != null){
            return nHelper.stopLoading;
        }
        return true;
    }

    /**
     * With no helper images count as blocked.
     */
    public boolean enableNoPicMode(){
        if(nHelper == null)
            return true;
        return nHelper.nConfig.enableNoPic;
    }

    @Override
    public boolean isElementDebugState() {
        if(nHelper != null)
            return nHelper.isElementDebuging;
        return false;
    }

    /**
     * Works only after the page has reported the debug script through putScriptCallback("debug").
     * The last touch point is converted from pixels to dip for document.elementFromPoint: at
     * density 3, a down at x=300 becomes 100.
     */
    @Override
    public boolean ininElementDebugMode() {

        if(nHelper == null) return false;
        if(!nHelper.isLoadDebugJs){
            App.echo("未加载调试文件");
            return false;
        }
        nHelper.isElementDebuging = true;
        getCallbackListener(event-> event.openElementDebugMode(true));
        int x = Fun.px2dip(getContext(), (int) nDownX);
        int y = Fun.px2dip(getContext(), (int) nDownY);
        // The two-argument WebView overload runs directly here, so this method must be called on
        // the UI thread.
        evaluateJavascript("mbrowserElementDebugStart(true)",null);
        evaluateJavascript("mbrowser_element_select(document.elementFromPoint("+x+","+y+"))",null);
        return isElementDebugState();
    }

    /**
     * Expects a non-null helper.
     */
    @Override
    public void closeElementDebugMode() {
        nHelper.isElementDebuging = false;
        evaluateJavascript("mbrowserElementDebugStart(false)");
    }

    /**
     * Expects a non-null helper; the touch listener calls this on every down once a slide listener
     * is set.
     */
    public State getState(){
        return nHelper.nState;
    }

    @Override
    public void setElementSelectCallbackListener(OnElementSelectCallbackListener callback) {
        nElementSelectCallbackListener = callback;
    }

    //菜单

    /**
     * 是否使用默认长按菜单
     * @return true 使用默认长按菜单
     */
    private boolean isEnableDefaultLongMenu(){
        if(nHelper == null) return true;
        return nHelper.nConfig.enableDefaultLongMenu;
    }

    /**
     * Inspection mode consumes the long press; with the default menu enabled, false lets the
     * WebView run its own handling. Otherwise the node's href data arrives asynchronously through
     * the message, and the hit type picks the menu items.
     */
    protected View.OnLongClickListener getLongClickListener(){
        return view -> {
            if(isElementDebugState()){
                return true;
            }
            if(isEnableDefaultLongMenu()){
                return false;
            }

            Message msg = new Message();
            msg.setTarget(new Handler(msg1 -> {
                nLckUrl = msg.getData().getString("url");
                nLckSrc = msg.getData().getString("src");
                nLckTitle = msg.getData().getString("title");
                return false;
            }));
            requestFocusNodeHref(msg);
            // Kept in a field so startActionMode can later shape the selection menu by hit type.
            nHitTestResult = getHitTestResult();

            switch (nHitTestResult.getType()) {
                case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    showMenu("新窗口打开","复制链接","查看图片","保存图片","复制图片链接","审查元素","标记广告");
                    return true;
                case HitTestResult.IMAGE_TYPE:
                    showMenu("查看图片","保存图片","复制图片链接","标记广告","审查元素");
                    return true;
                case HitTestResult.SRC_ANCHOR_TYPE:
                    showMenu("新窗口打开","自由复制","复制链接","审查元素");
                    return true;
                case HitTestResult.UNKNOWN_TYPE:
                    showMenu("自由复制","审查元素");
                    return true;
                // Geo results and all other types fall through to the WebView's own handling.
                case HitTestResult.GEO_TYPE:
                    return false;
                default:
                    return false;
            }
        };
    }

    /**
     * Empty labels are dropped, and the popup sits 50 dp above the last touch point. Actions are
     * chosen by the tapped item's label, so each label passed by a caller must match a case below
     * exactly.
     */
    public void showMenu(String... s){
        List<IListItem> l = new ArrayList<>();
        for (String ss:s){
            if(!J.empty(ss))
                l.add(new IListItem(ss));
        }
        DiaTools.redio_mini(getContext(),
                nDownX,
                nDownY-Fun.dip2px(getContext(),50),
                l, resId -> {
                    switch (l.get(resId).name){
                        case "复制链接":
                            Fun.system_copy(getContext(),nLckUrl);
                            App.echo("复制成功！");
                            break;
                        case "保存图片":
                            // An invalid image url stops the save with a toast and no download.
                            if(!UUrl.isUrl(nLckSrc)){
                                App.echo("图片链接有误");
                                return;
                            }
                            String ua = getSettings().getUserAgentString();
                            WebUtils.download(getContext(),nLckSrc,ua,UUrl.getFileName(nLckSrc),null,0L);
                            break;
                        case "查看图片":
                            Manager.load(nLckSrc);
                            break;
                        case "复制图片链接":
                            Fun.system_copy(App.getCtx(),nLckSrc);
                            App.echo("复制成功！");
                            break;
                        case "新窗口打开":
                            Manager.load_web(nLckUrl,true);
                            break;
                        // Injects the asset script followed by a call to startSelectText, then
                        // drops focus from the view.
                        case "自由复制":
                            String js;
                            js = UFile.getAssets2String(getContext(), "js/copytext.js");
                            js += "startSelectText();";
                            evaluateJavascript(js,null);
                            clearFocus();
                            break;
                        // Inspecting and marking an ad both open inspection mode; they differ only
                        // in the hint toast.
                        case "审查元素":
                            getCallbackListener(event-> event.openElementDebugMode(false));
                            ininElementDebugMode();
                            break;
                        case "标记广告":
                            getCallbackListener(event-> event.openElementDebugMode(false));
                            ininElementDebugMode();
                            App.echo("确认位置后，点击\"AD\"即可生成拦截规则！");
                            break;
                    }
                });
    }

    /**
     * Finishes and forgets the current action mode, if any.
     */
    private void closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    /**
     * Always records the mode; it is reshaped by hit type only when the default menu is off and a
     * long press has produced a hit result.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {

        mActionMode =  super.startActionMode(callback);
        if(isEnableDefaultLongMenu() || nHitTestResult == null){
            return mActionMode;
        }

        return WebUtils.resolveActionMode(this,mActionMode,nHitTestResult.getType());
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {

        // Without a hit result the mode comes straight from the platform and is not stored for
        // closeActionMode.
        if(nHitTestResult == null){
            return super.startActionMode(callback, type);
        }

        mActionMode =  super.startActionMode(callback, type);
        if(isEnableDefaultLongMenu()){
            return mActionMode;
        }
        return WebUtils.resolveActionMode(this,mActionMode,nHitTestResult.getType());
    }

    @Override
    public void setOnTouchSlideStateListener(OnBooleanEvent mRequestDisallowInterceptTouchEvent) {
        nRequestDisallowInterceptTouchEvent = mRequestDisallowInterceptTouchEvent;
    }

    /**
     * Returns false in every case but one, so the WebView still receives its events; only a tap in
     * inspection mode is consumed.
     */
    public void ininOnTouchListener(){
        super.setOnTouchListener((v, e) -> {
            if(nRequestDisallowInterceptTouchEvent == null) return false;
            if(e.getAction() == MotionEvent.ACTION_DOWN){
                // Each down tells the listener true when the page has finished loading, and false
                // otherwise.
                if(getState() == State.complete){
                    nRequestDisallowInterceptTouchEvent.end(true);
                }else{
                    nRequestDisallowInterceptTouchEvent.end(false);
                }
                getCallbackListener(event->event.scroll(0,0));
                nDownX = e.getX();
                nDownY = e.getY();
                isScroll = false;
            }
            else if(e.getAction() == MotionEvent.ACTION_UP){
                if(isElementDebugState()){
                    if(!isScroll){
                        // A tap without movement in inspection mode selects the element under the
                        // down point and consumes the up, so the page never sees it as a click.
                        evaluateJavascript("mbrowser_element_select(document.elementFromPoint("+Fun.px2dip(getContext(), (int) nDownX)+","+Fun.px2dip(getContext(), (int) nDownY)+"))",null);
                        return true;
                    }
                }
            } else if(e.getAction()==MotionEvent.ACTION_MOVE){
                // Once a gesture counts as a scroll it stays one until the next down.
                if(isScroll) return false;
                // The threshold is 10 px on either axis: a down at (100,100) and a move to
                // (105,112) gives a y offset of 12, so it is a scroll.
                isScroll = (Math.abs(e.getX() - nDownX) > 10) || (Math.abs(e.getY() - nDownY) > 10);
            }
            return false;
        });
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        isScroll = true;
        if (clampedY && scrollY == 0) {
            getCallbackListener(event-> event.scrollToTop());
        } else {
            getCallbackListener(event -> event.scroll(0,0));
        }
        if(nRequestDisallowInterceptTouchEvent != null){
            nRequestDisallowInterceptTouchEvent.end(!clampedX);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Walks up the parents to the nearest ViewPager, or returns null when the chain ends or
     * reaches a parent that is not a View.
     */
    private ViewParent getParentView(View v){
        ViewParent p = v.getParent();
        if(p == null)
            return null;
        else if(p instanceof ViewPager){
            return p;
        }else if(p instanceof View){
            return getParentView((View) p);
        }
        return null;
    }

    @Override
    public void setResAddListener(OnResAddListener listener) {
        if(nHelper != null)
            nHelper.setResAddListener(listener);
    }

    @Override
    public List<WebResItem> getResList() {
        // Without a helper a new empty list is returned; otherwise the helper's own list object.
        return nHelper == null ? new ArrayList<>() : nHelper.nResList;
    }

    @Override
    public List<WebAdblockItem> getAdblockList() {
        return nHelper == null ? new ArrayList<>() : nHelper.getAdblockList();
    }

    /**
     * With no helper every resource counts as intercepted.
     */
    public boolean isIntercept(String url) {
        if(nHelper == null) return true;
        return nHelper.onLoadRes(url);
    }


    /**
     * Pauses first, then releases helper and clients and drops any pending html callback before
     * destroying the view. After this most methods take their no-helper path.
     */
    @Override
    public void kill() {
        super.onPause();
        if(nHelper != null){
            nHelper.onKill();
            nHelper = null;
        }

        if(mWebViewChromeClient != null){
            mWebViewChromeClient.kill();
            mWebViewChromeClient = null;
        }

        if(mMWebViewClient != null){
            mMWebViewClient.kill();
            mMWebViewClient = null;
        }

        nHtmlCallbackListener = null;

        removeAllViews();

        destroy();
    }

    /**
     * Clears the stopped flag before resuming; resumeTimers and pauseTimers act on every WebView
     * in the process, not just this one.
     */
    @Override
    public void onResume() {
        getHelper(h -> h.stopLoading = false);
        super.onResume();
        super.resumeTimers();
    }

    @Override
    public void onPause() {
        super.pauseTimers();
        super.onPause();
    }

    @Override
    public void reload() {
        onStart();
        super.reload();
    }

    /**
     * One pending html callback at a time: a second getHtml before the answer replaces the first,
     * and htmlCallback clears it after a single delivery.
     */
    private TextListener nHtmlCallbackListener;

    @Override
    public void getHtml(TextListener mTextListener) {
        nHtmlCallbackListener = mTextListener;
        // The page answers through the "mbrowser" bridge's htmlCallback.
        evaluateJavascript("window.mbrowser.htmlCallback(document.getElementsByTagName('html')[0].innerHTML);");
    }

    @Override
    public void goBack() {
        onStart();
        super.goBack();
    }

    @Override
    public void goForward() {
        onStart();
        super.goForward();
    }

    @Override
    public MWeb getWeb() {
        return MWebView.this;
    }

    public final class WebMx {

        @JavascriptInterface
        public void install(int type,String url){
            WebUtils.install(type,url);
        }

        @JavascriptInterface
        public void addon(String uuid){
            App.run(ctx -> Manager.load("m:script?via="+uuid));
        }

        public int getInstalledAddonID(){
            return 0;
        }

        @JavascriptInterface
        public void eqad(int id,int state){
        }

        @JavascriptInterface
        public String xmlhttprequest(long rid,String url,String method,String data,String header,String tag){
            return WebUtils.xmlhttprequest(rid,url,method,data,header,tag);
        }

        @JavascriptInterface
        public void callll(String obj){
            App.log("testcall",obj);
        }

        @JavascriptInterface
        public void copyCode(String code){
            WebUtils.install(0,code);
        }

        /**
         * "tmapi" marks that script as loaded and runs putAppScript on a worker thread; "debug"
         * lets ininElementDebugMode start.
         */
        @JavascriptInterface
        public void putScriptCallback(String name){
            if(nHelper == null) return;
            if(name.equals("tmapi")){
                nHelper.isLoadTmapi = true;
                App.thread(()-> nHelper.putAppScript());
            }
            else if(name.equals("debug")){
                nHelper.isLoadDebugJs = true;
            }
        }

        @JavascriptInterface
        public void openUrl(String url){
            App.uiThread(()->{
                Manager.load(url);
            });
        }

        @JavascriptInterface
        public void tmapi_log(String value){
            App.log("tmapi",value);
        }

        @JavascriptInterface
        public void win_log(String value){
            App.log("win_log",value);
        }

        @JavascriptInterface
        public void mbrowser_element_select_value_callback(int type,String value){
            if (nElementSelectCallbackListener != null)
                nElementSelectCallbackListener.select(type,value);
        }

        /**
         * Only true does anything. The long-press listener is removed, a synthetic touch runs at
         * the last down point 50 ms later on a new thread, and after another second the listener
         * is restored and clearSelectText is run.
         */
        @JavascriptInterface
        public void allowSelectTextMode(boolean yes){
            if(!yes)
                return;
            setOnLongClickListener(null);
            getHandler().postDelayed(() -> {
                Thread t = new Thread(new TouchEventRunnable((int) nDownX,(int) nDownY,true));
                t.start();
                getHandler().postDelayed(() -> {
                    setOnLongClickListener(getLongClickListener());
                    evaluateJavascript("clearSelectText()");
                },1000);
            },50);
        }

        /**
         * Closes any open action mode on the UI thread before handing the selected text to
         * WebUtils.
         */
        @JavascriptInterface
        public void longTextCallBack(int type,String str){
            App.uiThread(()->{
                closeActionMode();
                WebUtils.longClickFun(type,str);
            });
        }

        /**
         * Empty states are ignored; the new state comes from the reported string and the previous
         * state, and only transitions to start or complete fire the load hooks.
         */
        @JavascriptInterface
        public void loadStateChange(String state){
            if(J.empty(state))
                return;

            nHelper.nState = WebUtils.stateChange(state, nHelper.nState);
            if(nHelper.nState == State.start){
                onLoadStart();
            }else if(nHelper.nState == State.complete){
                onLoadComplete();
            }
        }

        @JavascriptInterface
        public void adCodeGet(String code){
            // Passes the reported code to the helper on a background thread.
            App.thread2(()-> nHelper.onCodeCallback(code));
        }

        /**
         * One-shot: delivered to the waiting listener, if any, then cleared.
         */
        @JavascriptInterface
        public void htmlCallback(String code){
            if(nHtmlCallbackListener != null)
                nHtmlCallbackListener.text(code);
            nHtmlCallbackListener = null;
        }

        /**
         * An empty url is ignored; an empty src falls back to the current page url, read inside
         * the UI-thread task.
         */
        @JavascriptInterface
        public void playvideo(String src,String url){
            if(J.empty(url)){
                return;
            }
            App.uiThread(()-> Manager.load_video(J.empty(src) ? getUrl() : src,url));
        }

        /**
         * Joins every logged resource url containing the key, each followed by a newline; no match
         * gives an empty string, and a missing helper or list gives null.
         */
        @JavascriptInterface
        public String getweblogs(String key){
            if(nHelper == null) return null;
            List<WebResItem> list = nHelper.nResList;
            if(list == null) return null;
            String strs = "";
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).url.contains(key)){
                    strs +=list.get(i).url+"\n";
                }
            }
            return strs;
        }

        /**
         * Returns only the first logged url containing the key, or null.
         */
        @JavascriptInterface
        public String getweblog(String key){
            if(nHelper == null) return null;
            List<WebResItem> list = nHelper.nResList;
            if(list == null) return null;
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).url.contains(key)){
                    return list.get(i).url;
                }
            }
            return null;
        }
    }

}
