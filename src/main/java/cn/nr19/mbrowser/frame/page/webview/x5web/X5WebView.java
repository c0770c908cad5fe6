/*
 * Wraps the Tencent X5 web view so the browser can load pages, inject its own scripts and react to
 * page events through an MWeb interface. The constructor runs init, which registers the
 * page-facing JavaScript bridges "webmx" and "via", the chrome and page clients, a download
 * handler, and touch forwarding. Callers must then supply a WebEvent through inin and a
 * WebConfigItem through ininConfig before loading, because navigation, downloads and load
 * callbacks all read nListener and nConfig. Page scripts report progress through
 * webmx.loadStateChange: the "loading" state injects mbrowser.js and tmapi.js, and the "complete"
 * state notifies the listener, runs user scripts and samples edge colours. Long presses open a
 * label-driven menu that reads link data stored from requestFocusNodeHref and the hit-test result,
 * and that menu can enter element-debug or text-selection modes.
 */
package cn.nr19.mbrowser.frame.page.webview.x5web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.page.webview.WebConfigItem;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.frame.page.webview.WebUtils;
import cn.nr19.mbrowser.frame.page.webview.c.MWeb;
import cn.nr19.mbrowser.frame.page.webview.c.WebManager;
import cn.nr19.mbrowser.frame.page.webview.c.WebResItem;
import cn.nr19.mbrowser.frame.page.webview.c.WebScriptPutUtils;
import cn.nr19.mbrowser.frame.page.webview.element_debug.OnElementDebugDataListener;
import cn.nr19.mbrowser.ui.page.web.web.TouchEventRunnable;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.TextListener;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewCallbackClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class X5WebView extends WebView implements MWeb {

    // 管理器
    private WebManager manager;
    // 页面事件
    public WebEvent nListener;

    // 页面配置
    public WebConfigItem nConfig;

    /**
     * Only canGoBack reads this flag; while it is true, back navigation is reported as unavailable
     * even if history exists.
     */
    protected boolean isRedefine;

    /**
     * Holds the action mode created by startActionMode so closeActionMode can finish it when a
     * text-selection tap or callback ends selection.
     */
    private ActionMode mActionMode;

    /**
     * Load stage driven by the page: 0 after onStart, 1 once the page reports "loading", 2 once it
     * reports "complete"; loadStateChange uses it to drop repeats and out-of-order reports.
     */
    public int nLoadStata;

    /**
     * 停止加载
     */
    public boolean stopLoading;

    public X5WebView(Context context) {
        super(context);
        // init needs this view constructed, and it casts the context to Activity, so a
        // non-Activity context throws ClassCastException here.
        init();
    }

    private void init() {
        setDrawingCacheEnabled(false);

        // Created before anything else because the bridges, clients and touch handlers below all
        // read the manager's script and debug flags.
        manager = new WebManager( this );

        // Page scripts reach these objects as window.webmx and window.via; getHtml and the
        // injected scripts call back through webmx.
        addJavascriptInterface( new WebMx() ,"webmx");
        addJavascriptInterface( new WebVia() ,"via");
        // 清理缓存
        clearCache(false);
        // 清理历史
        clearHistory();

        // 浏览器chromeclient
        mWebViewChromeClient = new X5WebViewChromeClient( (Activity) getContext() ,this);
        this.setWebChromeClient( mWebViewChromeClient );

        // 浏览器client
        mMWebViewClient = new X5WebViewClient( (Activity) getContext() ,this );
        this.setWebViewClient( mMWebViewClient  );

        // 下载
        setDownloadListener(
                (String url, String userAgent, String contentDisposition, String mimetype,
                 long contentLength) -> {
                    // This lambda reads nConfig, so ininConfig must have run before any download
                    // is offered.
                    if (nConfig.enableDownload) {
                        WebUtils.download(getContext() ,url, userAgent, contentDisposition, mimetype, contentLength);
                    }
                    // If the view has no title or URL when the download starts, it holds no page
                    // of its own, so it is removed with Manager.goBackAndDel instead of staying
                    // blank.
                    if (J.empty(getTitle())||
                            J.empty(getUrl())){
                        Manager.goBackAndDel();
                    }

                });

        setOverScrollMode(OVER_SCROLL_NEVER);

        // Field initialisers have already run when init is called from the constructor, so
        // mCallbackClient and mWebViewClientExtension are non-null at this point.
        super.setWebViewCallbackClient(mCallbackClient);

        // The extension may be absent; in that case only the callback client receives the
        // overridden touch and scroll hooks.
        if (super.getX5WebViewExtension() !=null){
            super.getX5WebViewExtension().setWebViewClientExtension(mWebViewClientExtension);
        }

        // Uses the same listener factory that allowSelectTextMode restores after its temporary
        // removal.
        setOnLongClickListener( getLongClickListener() );

    }

    @Override
    public void inin(WebEvent e) {
        // Stores the event sink and passes it to both clients; newUrl, onComplete and the scroll
        // hooks call nListener, so this must precede loading.
        nListener = e;

        mWebViewChromeClient.inin(e);
        mMWebViewClient.inin(e);
    }

    @Override
    public void ininConfig(WebConfigItem configItem) {
        nConfig = configItem;
        WebSettings webSetting = getSettings();
        // 用户标识
        webSetting.setUserAgentString( configItem.ua );
        // 支持js
        webSetting.setJavaScriptEnabled( configItem.enableJavascript );
        // 允许访问内容
        webSetting.setAllowContentAccess( true );
        // 支持一个页面打开多个窗口
        webSetting.setSupportMultipleWindows(true);
        // 允许js自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // No-record mode bypasses the cache on every load; otherwise normal cache rules apply.
        if (nConfig.enableNoRecord) {
            webSetting.setCacheMode(
                    WebSettings.LOAD_NO_CACHE
            );
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        //自适应屏幕
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        //设置可以支持缩放
        webSetting.setSupportZoom(true);

        //设置出现缩放工具
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);

        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        //不显示滚动条
        setHorizontalScrollBarEnabled(false);

        webSetting.setGeolocationEnabled(true);
        webSetting.setNeedInitialFocus(true);
        webSetting.setAllowUniversalAccessFromFileURLs(false);

        int sysVersion = Build.VERSION.SDK_INT;

        webSetting.setStandardFontFamily("");
        webSetting.setDefaultFontSize(20);
        webSetting.setMinimumFontSize(10);

        // Text zoom comes from the app-wide AppConfig.webTextSize, not from the per-page config.
        webSetting.setTextZoom( AppConfig.webTextSize );

        webSetting.setDefaultTextEncodingName("utf-8");

        webSetting.setDatabaseEnabled(true);

        // Form data is saved only when enableNoRecord and enableSaveFormData are both false.
        webSetting.setSaveFormData( (!nConfig.enableNoRecord && !nConfig.enableSaveFormData ));

        webSetting.setDomStorageEnabled(true);

        // A single directory under the app cache holds both the geolocation database and the app
        // cache.
        String cacheDirPath = getContext().getCacheDir().getAbsolutePath()+"/webcache";

        webSetting.setGeolocationDatabasePath(cacheDirPath);
        webSetting.setAppCachePath(cacheDirPath);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);

        // 忽略图片
        webSetting.setBlockNetworkImage( nConfig.enableNoPic );
        // Blocking network images and disabling automatic image loading together implement
        // no-picture mode; setNopicMode applies the same pair at runtime.
        webSetting.setLoadsImagesAutomatically( !nConfig.enableNoPic );


        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // 改变cookie
        CookieManager cmCookieManager = CookieManager.getInstance();
        cmCookieManager.setAcceptCookie(true);
        // 三方cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The third-party cookie setting exists only from API 21, so on older systems the
            // kernel default applies.
            cmCookieManager.setAcceptThirdPartyCookies( this ,nConfig.enableThirdCookie);
        }


        setScrollbarFadingEnabled(false);
    }

    @Override
    public void loadUrl(String url) {
        // The URL is recorded in the config and given to the manager before onStart resets
        // per-page state, so later callbacks see the new address.
        nConfig.url = url;
        manager.onInin( url ,nConfig );
        onStart();
        // The real load is posted 10 ms later on the app handler; the header-taking overload below
        // loads at once.
        App.getHandler().postDelayed(() -> super.loadUrl(url),10);
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        nConfig.url = url;
        manager.onInin( url ,nConfig );
        onStart();
        super.loadUrl(url, extraHeaders);
    }

    // 重写跳转页面
    @Override
    public boolean newUrl(String u, Object request) {

        // 拦截元素调试模式
        if ( manager.isElementDebugState ){
            // In element-debug mode every navigation is swallowed, so a tap that selects an
            // element cannot leave the page.
            return true;
        }

        // 文本选择模式点击
        if (manager.runSelectText){
            // A link tap while text is being selected only ends the selection.
            closeActionMode();
            return true;
        }

        String type = UUrl.getType(u);
        // 非浏览器网址，使用外层打开
        if (type.equals("http") || type.equals("https") ){//http
            // Without a request object, an http(s) URL always goes to nListener.startLoad.
            if (request!=null){
                WebResourceRequest resourceRequest = (WebResourceRequest) request;
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    // From API 24, redirects stay in this view and only update the recorded URL.
                    if (resourceRequest.isRedirect()){
                        nConfig.url = u;
                        return false;
                    }
                }
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    // Navigations without a user gesture, such as script-driven ones, also stay in
                    // this view.
                    if (!resourceRequest.hasGesture()){
                        nConfig.url = u;
                        return false;
                    }
                }
            }

            // A gesture-started http(s) navigation lets the listener decide; its answer becomes
            // both the return value and stopLoading.
            stopLoading = nListener.startLoad( this ,u );
            return stopLoading;

        }else if ( J.eq( type, "dia") || J.eq( type, "m") ){
            Manager.load(u);
            return true;
        }else {
            // Any other scheme goes to WebUtils.openThirdUrl together with the current page URL
            // and config.
            WebUtils.openThirdUrl(nConfig.url ,u ,nConfig);
            return true;
        }
    }

    /**
     * Resetting nLoadStata to 0 makes loadStateChange ignore a "complete" that arrives before any
     * "loading".
     */
    public void onStart(){
        manager.onStart();
        nLoadStata = 0;
    }

    public void onComplete(){
        // Called from a JavaScript bridge thread, so the work is posted to the main handler.
        App.getHandler().post(()->{
            // kill clears nListener, so a completion posted before kill does nothing.
            if (nListener==null) return;
            manager.onComplete();
            nListener.onPageFinished( this, getUrl() );
            // If tmapi already reported in, stage-0 user scripts run now; otherwise the app
            // scripts are injected and putScriptCallback runs the user scripts when tmapi reports.
            if (manager.nAppScriptLoadState[1]){
                putScript(0);
            }else {
                putAppScript();
            }
            // Colour sampling failures are ignored so they cannot break completion handling.
            try {
                getHeadColor();
            }catch (Exception ignored){}
        });
    }

    @Override
    public WebConfigItem getConfig() {
        return nConfig;
    }

    @Override
    public List<WebResItem> getResList() {
        return manager.nResList;
    }

    @Override
    public String getUa() {
        return getSettings().getUserAgentString();
    }

    @Override
    public WebManager getManager() {
        return manager;
    }

    /**
     * Both clients are built in init and receive the WebEvent in inin.
     */
    private X5WebViewChromeClient mWebViewChromeClient;
    private X5WebViewClient mMWebViewClient;

    @Override
    public void putAppScript(){

        // The manager is null after kill, so a queued call returns quietly.
        if (manager == null ){
            return;
        }
        if (manager.nAppScriptLoadState==null){
            return;
        }

        // 添加内部脚本
        if (!manager.nAppScriptLoadState[0]){
            evaluateJavascript(UFile.getAssets2String(getContext(), "js/mbrowser.js"), (value) -> {
                if ( !manager.nAppScriptLoadState[0] ){
                    putAppScript();
                }
            });
        }

        // tmapi is injected only when user scripts are enabled and the manager has a run list.
        if ( nConfig.enableScript ){
            if (manager.getRunScriptList() == null) return;
            // tmapi注入
            if (!manager.nAppScriptLoadState[1]){
                evaluateJavascript(UFile.getAssets2String(getContext(), "js/tmapi.js"), (value) -> {
                    if ( !manager.nAppScriptLoadState[1] ){
                        putAppScript();
                    }
                });
            }
        }

    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> handler) {
        // Every evaluation is posted to the main thread, and it is dropped when JavaScript is
        // disabled in the config, in which case the callback never fires.
        App.getHandler().post(()->{
            if (nConfig.enableJavascript){
                super.evaluateJavascript(script, handler);
            }
        });
    }

    public void putScript(int stata){
        // Does nothing for a missing or empty run list; putScriptCallback passes 1 right after
        // tmapi reports, and completion passes 0.
        if ( manager.getRunScriptList() ==null ||  manager.getRunScriptList().size() == 0 )return;
        WebScriptPutUtils.putScript( this , stata ,  manager.getRunScriptList());
    }
    /**
     * Forwards the kernel's touch and scroll hooks to mCallbackClient, which calls the super_
     * methods, so the overridden super_onScrollChanged and super_onOverScrolled see events on both
     * paths.
     */
    private IX5WebViewClientExtension mWebViewClientExtension = new ProxyWebViewClientExtension() {


        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, View view) {
            return mCallbackClient.onTouchEvent(motionEvent, view);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
            return mCallbackClient.onInterceptTouchEvent(motionEvent, view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, View view) {
            return mCallbackClient.dispatchTouchEvent(motionEvent, view);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
            return mCallbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            mCallbackClient.onScrollChanged(l, t, oldl, oldt, view);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            mCallbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
        }

        @Override
        public void computeScroll(View view) {
            mCallbackClient.computeScroll(view);
        }



        @Override
        public void invalidate() {
        }

        @Override
        public void onResponseReceived(WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse, int i) {
            super.onResponseReceived(webResourceRequest, webResourceResponse, i);
            if (webResourceRequest!=null){
                Map<String, String> h = webResourceRequest.getRequestHeaders();
                if (h!=null){
                    for (Map.Entry<String, String> entry : h.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                    }
                }
            }

            if (webResourceResponse!=null){
                Map<String, String> h = webResourceResponse.getResponseHeaders();
                if (h!=null){
                    for (Map.Entry<String, String> entry : h.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                    }
                }
            }
        }

        @Override
        public void onReceivedViewSource(String s) {

        }

        // Asks the user before autoplay: OK confirms the JsResult and Cancel rejects it; returning
        // true tells the kernel this dialog settles the result.
        @Override
        public boolean notifyAutoAudioPlay(String url, JsResult jsResult) {
            AlertDialog.Builder dialog = new AlertDialog.Builder( getContext() );
            dialog.setTitle("提示");
            dialog.setMessage("音乐自动播放提示!");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    jsResult.confirm();
                }
            });
            dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    jsResult.cancel();
                }
            });
            // Dismissing the dialog also cancels, so the JsResult is always settled.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.cancel();
                }
            });
            dialog.show();
            return true;
        }

    };

    private CallbackClient mCallbackClient = new CallbackClient();


    /**
     * Each hook calls the matching super_ method of the outer view, which is where the overrides
     * further down add their handling.
     */
    class CallbackClient implements WebViewCallbackClient {
        /*
        top view点击处理
         */
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, View view) {
            return super_onTouchEvent(motionEvent);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
            return super_onInterceptTouchEvent(motionEvent);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, View view) {
            return super_dispatchTouchEvent(motionEvent);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            super_onScrollChanged(l, t, oldl, oldt);
        }
        // SCROLL 监听
        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
            return super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        // SCROLL 监听
        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public void computeScroll(View view) {
            super_computeScroll();
        }

        @Override
        public void invalidate() {
        }

    }



    // mx
    public final class WebMx{

        // 打开地址
        @JavascriptInterface
        public void openUrl(String u){
            // Bridge methods run off the main thread, so the load is posted to the app handler.
            App.getHandler().post(()->Manager.load(u));
        }

        // 安装脚本
        @JavascriptInterface
        public void install(int index,String id){
            WebUtils.install(index,id);
        }

        @JavascriptInterface
        public void callll(String id){
            App.log("testcall",id);
        }

        @JavascriptInterface
        public void copyCode(String id){
            // Same as install with index 0.
            WebUtils.install(0,id);
        }



        // 脚本回调
        @JavascriptInterface
        public void putScriptCallback( String name ){
            // Marks the named script as loaded in the manager, which is how putAppScript's retry
            // loop stops.
            manager.changeScriptState(name, true);

            // When tmapi reports in, stage-1 user scripts run; if the page had already finished,
            // stage 0 runs too, because onComplete skipped it while tmapi was missing.
            if (name.equals("tmapi") ){
                putScript(1);
                // 加载完毕, 马上执行
                if ( manager.nPageLoadState ){
                    putScript(0);
                }
            }
        }

        @JavascriptInterface
        public void tmapi_log(String msg){
            App.log("loglog",msg);
        }

        @JavascriptInterface
        public void win_log(String msg){
            App.log("win_log",msg);
        }


        // 返回回调
        @JavascriptInterface
        public void mbrowser_element_select_value_callback(int index,String value){
            // The index must be 0 to 3 to fit the four-slot array, otherwise it throws; the
            // listener always receives the whole array.
            nCurElementDebugSelectedValue[index] = value;
            if (nElementDebugDataListener != null )
                nElementDebugDataListener.value( nCurElementDebugSelectedValue );

        }

        /**
         * Only a true value does anything: it enters select mode and removes the long-click
         * listener so the synthetic press does not open the menu again.
         */
        @JavascriptInterface
        public void allowSelectTextMode(boolean is){
            if (!is)return;
            manager.runSelectText = is;
            setOnLongClickListener(null);
            getHandler().postDelayed(()->{
                (new Thread(new TouchEventRunnable((int) nDownX , (int) nDownY ,true))).start();
                getHandler().postDelayed(()->{
                    setOnLongClickListener( getLongClickListener() );
                    evaluateJavascript("clearSelectText()");
                },1000);
            },50);
        }

        @JavascriptInterface
        public void longTextCallBack(int id,String str){
            // Runs on the main thread, closes any selection UI, then passes the menu id and text
            // to WebUtils.longClickFun.
            App.getHandler().post(()->{
                closeActionMode();
                WebUtils.longClickFun(id ,str );
            });
        }

        @JavascriptInterface
        public void loadStateChange(String e){
            if (J.empty(e))return;
            // "complete" maps to 2 and "loading" to 1, while any other non-empty text maps to 0.
            int state=0;
            if (e.equals("complete")){
                state = 2;
            }else if (e.equals("loading")){
                state = 1;
            }

            // Repeats are ignored, and so is a jump from 0 straight to 2. For example, after
            // onStart the sequence "loading", "complete" injects the app scripts and then runs
            // onComplete, while a lone "complete" does nothing.
            if (nLoadStata==state)return;

            if (nLoadStata == 0 && state == 2 ){
                return;
            }
            nLoadStata=state;

            if (nLoadStata == 1){
                App.getHandler().post(X5WebView.this::putAppScript);
            }else if (nLoadStata==2){
                onComplete();
            }
        }

        @JavascriptInterface
        public void HasLoadComplete(String e){
            // Empty reports, and reports of 200 characters or fewer, are dropped; only longer text
            // reaches the manager.
            if (J.empty2(e)||e.length()<=200) return;
            manager.hasLoadComplete((e));

        }

        // 获取界面代码
        @JavascriptInterface
        public void getCode(String code){
            // The listener gets one reply and is then cleared, so each getHtml call is answered at
            // most once.
            if (nGetCodeListener!=null) nGetCodeListener.text(code);
            nGetCodeListener = null;
        }

        @JavascriptInterface
        public void eqad(int x,int y){



        }
    }

    public final class WebVia{

        @JavascriptInterface
        public void addon(String id){
            // A via add-on request becomes the internal page "m:script?via=" followed by the id.
            Manager.load( "m:script?via="+id );
        }

        public int getInstalledAddonID(){
            App.log("getInstalladdoind");
            return 0;
        }

    }

    public void setUserAgentString( String ua ){
        // Unlike ininConfig, which applies configItem.ua as given, this passes the value through
        // App.getUa first.
        getSettings().setUserAgentString(App.getUa(ua));
    }

    /**
     * Renders the page into a window-sized bitmap and samples one pixel near the top for the
     * status bar (event 0) and one near the bottom for the navigation bar (event 1).
     */
    protected void getHeadColor() {

        if (!AppConfig.stateBarColorFollow && !AppConfig.navBarColorFollow){
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(
                App.getWinInfo().width,
                App.getWinInfo().height,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        final int width  = getWidth();
        final int height = getHeight();

        // An unlaid-out view has nothing to sample, so the method returns.
        if( height == 0 || width == 0 ) {
            return;
        }

        layout(getLeft(), getTop(), getRight(), getBottom());
        Drawable  bgDrawable =getBackground();

        if(bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }

        try {
            draw(canvas);
        }catch (Exception ignored){

        }


        // 状态栏
        if (AppConfig.stateBarColorFollow) {
            // The first getPixel argument is column 3 (0 when width is 3 or less) and the second
            // is row 6 (0 when height is 6 or less); a 1080x2000 view samples (3,6).
            int y = 0;
            if ( width > 3){
                y = 3;
            }

            int x = height <=  6 ? 0 : 6;
            int color = bitmap.getPixel( y , x );
            // -1 is opaque white (0xFFFFFFFF), so a white pixel is never reported.
            if ( color!=-1 ) nListener.colorChanged( 0 ,color);

        }

        // 导航栏颜色
        if (AppConfig.navBarColorFollow){
            int x = 0;
            if ( width > 3){
                x = 3;
            }
            // The row is 50 px above the bottom when height exceeds 50; a 2000 px view samples
            // (3,1950).
            int y = height>50? (height-50) : height ;
            int color = bitmap.getPixel( x , y );
            if ( color!=-1 ) nListener.colorChanged( 1 ,color);
        }

    }


    public Bitmap screenShot(){
        // Returns null before layout; otherwise it draws a view-sized RGB_565 copy, using white
        // when there is no background.
        if (getHeight()<1)return null;
        Bitmap bitmap = Bitmap.createBitmap( this.getWidth(), this.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        layout(getLeft(), getTop(), getRight(), getBottom());
        //获取当前的view的drawable
        Drawable bgDrawable = getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        draw(canvas);
        return bitmap;
    }


    public void setNopicMode(boolean e){
        nConfig.enableNoPic = e;
        getSettings().setBlockNetworkImage(e);
        getSettings().setLoadsImagesAutomatically(!e);
        // Reloads so the new image setting applies to the current page.
        reload();
    }

    /**
     * Last touch-down point in view pixels, used for menu placement, the text-select replay and
     * element-debug selection.
     */
    public float nDownX,nDownY;
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // This tracking exists only once someone installs a listener; the caller's listener runs
        // first and its return value is ignored.
        super.setOnTouchListener((v, event) -> {
            if (l!=null){
                l.onTouch(v,event);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isScroll = false;
                nDownX = event.getX();
                nDownY = event.getY();

                // Until the page has loaded, a new touch lets the parent take horizontal swipes.
                isClampedX = !manager.nPageLoadState;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // In debug mode, a tap without movement selects the element at the down point,
                // converted to dips for elementFromPoint, and consumes the event.
                if (isElementDebugState() && !isScroll){
                    evaluateJavascript("mbrowser_element_select(document.elementFromPoint(" + Fun.px2dip(getContext(), (int) nDownX) + "," + Fun.px2dip(getContext(), (int) nDownY) + "))", null);
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isScroll) return false;
                // Movement over 10 px on either axis counts as scrolling; a down at (100,200) and
                // a move to (105,215) differ by 15 on y, so it scrolls.
                if (Math.abs(event.getX() - nDownX) > 10) {
                    isScroll = true;
                } else if (Math.abs(event.getY() - nDownY) > 10) {
                    isScroll = true;
                }
            }
            return false;
        });

    }

    private OnElementDebugDataListener nElementDebugDataListener;

    private boolean isScroll;
    private TextListener nGetCodeListener;


    @Override
    public void closeElementDebugMode(){
        manager.isElementDebugState = false;
        evaluateJavascript("mbrowserElementDebugStart(false)",null);
    }

    @Override
    public void setOnElementDebugDataListener(OnElementDebugDataListener e){
        nElementDebugDataListener = e;
    }

    @Override
    public boolean ininElementDebugMode() {
        // Debug mode needs mbrowser.js, which is slot 0; without it the user is told the page has
        // not finished and false is returned.
        if (!manager.nAppScriptLoadState[0]){
            App.echo("网页未加载完毕");
            manager.isElementDebugState = false;
            return false;
        }

        manager.isElementDebugState = true;
        nListener.openElementDebugMode( true );
        int x = Fun.px2dip(getContext(), (int) nDownX);
        int y = Fun.px2dip(getContext(), (int) nDownY);
        // Starts debug mode in the page, then selects the element under the last down point so
        // something is highlighted at once.
        evaluateJavascript("mbrowserElementDebugStart(true)",null);
        evaluateJavascript("mbrowser_element_select(document.elementFromPoint(" + x + "," + y + "))",null);
        return manager.isElementDebugState;
    }

    @Override
    public boolean isElementDebugState(){
        return manager.isElementDebugState;
    }

    /**
     * Four slots, filled by mbrowser_element_select_value_callback and sent whole to the debug
     * listener.
     */
    private String[] nCurElementDebugSelectedValue = new String[4];

    /**
     * True when the last over-scroll was clamped horizontally, or when the page was not loaded at
     * touch-down; allowPatentSlide hands this to the parent.
     */
    protected boolean isClampedX;
    /**
     *  是否允许父控件侧滑
     * @return 可侧滑
     */
    @Override
    public boolean allowPatentSlide(){
        return isClampedX;
    }


    @Override
    public void super_onScrollChanged(int scrollX, int scrollY, int oldScrollX,int oldScrollY){
        super.super_onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // Edge events start only after the page has loaded; being unable to scroll down reports
        // the bottom, and otherwise being unable to scroll up reports the top.
        if (!manager.nPageLoadState) return;
        if (!canScrollVertically(1)) {
            nListener.scrollToBottom();
        } else if (!canScrollVertically(-1)) {
            nListener.scrollToTop();
        }
    }

    @Override
    public void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Over-scroll counts as scrolling, so a debug tap is not fired, and a vertical clamp at y
        // 0 reports the top.
        isScroll = true;
        if (clampedY) {
            if (scrollY == 0) {
                nListener.scrollToTop();
            }
        }
        isClampedX = clampedX;
        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }




    protected HitTestResult       nHitTestResult;

    protected OnLongClickListener getLongClickListener(){
        return v -> {

            // In debug mode long presses are consumed so no menu appears.
            if (isElementDebugState()) return true;

            // With the default long menu enabled, false hands the press back to the web view.
            if (nConfig.enableDefaultLongMenu)return false;
            Message message = new Message();
            // requestFocusNodeHref fills this message with url, src and title; the handler copies
            // them into the nLck fields that the menu actions read.
            message.setTarget(new Handler(msg -> {
                nLckUrl = message.getData().getString("url");
                nLckSrc = message.getData().getString("src");
                nLckTitle = message.getData().getString("title");
                return false;
            }));
            requestFocusNodeHref(message);
            // 获取当前点击处元素
            HitTestResult hitTestResult = getHitTestResult();
            nHitTestResult = hitTestResult;
            // 如果是图片类型或者是带有图片链接的类型
            switch (hitTestResult.getType()) {
                // Each hit type selects a menu; type 3 and any unlisted type return false so
                // default handling runs.
                case 0:
                    showMenu("自由复制","审查元素");
                    return true;
                case 3:
                    return false;
                case 7://超链接类型
                    showMenu("新窗口打开","自由复制","复制链接","审查元素");
                    break;
                case 8:
                    // 弹出菜单
                    showMenu("新窗口打开", "复制链接", "查看图片", "保存图片", "复制图片链接","审查元素","标记广告");
                    break;
                case 5:
                    // 弹出菜单
                    showMenu("查看图片", "保存图片", "复制图片链接","标记广告", "审查元素");

                    break;
                default:
                    return false;
            }
            return true;
        };

    }

    protected String nLckUrl;
    protected String nLckSrc;
    protected String nLckTitle;

    /**
     * Empty labels are skipped, and the menu opens at the last touch point, 50 dp higher.
     */
    public void showMenu(String... items){
        List<IListItem> lists = new ArrayList<>();
        for (String e : items){
            if (!J.empty(e))
                lists.add( new IListItem(e) );
        }
        DiaTools.redio_mini(getContext(), nDownX , nDownY - Fun.dip2px(getContext(),50) , lists, item -> {
            // Actions are chosen by label text, so labels passed to showMenu must match these
            // cases exactly.
            switch (lists.get(item).name){
                case "复制链接":
                    Fun.system_copy(getContext(),nLckUrl);
                    App.echo("复制成功！");
                    break;
                case "新窗口打开":
                    Manager.load_web( nLckUrl ,true);
                    break;
                case "复制图片链接":
                    Fun.system_copy(App.getCtx(),nLckSrc);
                    App.echo("复制成功！");
                    break;
                case "自由复制":
                    // Injects the copy helper and starts selection in one evaluation, then clears
                    // focus.
                    evaluateJavascript(UFile.getAssets2String(getContext(), "js/copytext.js")+"startSelectText();",null);
                    clearFocus();
                    break;
                case "保存图片":
                    // Invalid image URLs are rejected before a download starts.
                    if (!UUrl.isUrl(nLckSrc)){
                        App.echo("图片链接有误");
                        return;
                    }
                    String userAgent = getSettings().getUserAgentString();
                    WebUtils.download(getContext() ,nLckSrc, userAgent,  UUrl.getFileName(nLckSrc),null,0);
                    break;
                case "审查元素":
                    nListener.openElementDebugMode( true );
                    // Entry can still fail if mbrowser.js has not loaded; ininElementDebugMode
                    // then reports this.
                    ininElementDebugMode();
                    break;
                case "标记广告":
                    nListener.openElementDebugMode( true );
                    ininElementDebugMode();
                    App.echo("确认位置后，点击\"AD\"即可生成拦截规则！");
                    break;
                case "查看图片":
                    Manager.load(nLckSrc);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack() && !isRedefine;
    }

    @Override
    public void getHtml(TextListener listener) {
        // Only one listener is kept, so a second call before the page answers replaces the first.
        nGetCodeListener = listener;
        evaluateJavascript("window.webmx.getCode(document.getElementsByTagName('html')[0].innerHTML);",null);
    }

    @Override
    public void kill(){
        // The listener is cleared first so posted callbacks bail out; afterwards, methods that use
        // manager or nListener will throw.
        nListener = null;
        if (manager!=null){
            manager.kill();
            manager = null;
        }
        removeAllViews();
        destroy();
    }

    @Override
    public void onResume(){
        // Clears the startLoad answer and resumes the view and its JavaScript timers; onPause
        // pauses them in the reverse order.
        stopLoading = false;
        super.onResume();
        super.resumeTimers();
    }

    @Override
    public void onPause(){
        super.pauseTimers();
        super.onPause();
    }

    // 选择文本模式 清理
    private void closeActionMode(){
        // Clears the select-text flag as well, so newUrl stops treating taps as selection
        // dismissals.
        manager.runSelectText = false;
        if (mActionMode !=null){
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Before any long press there is no hit result, so the system action mode is used
        // unchanged.
        if ( nHitTestResult == null ){
            return super.startActionMode(callback);
        }
        mActionMode = super.startActionMode(callback);

        // When the default copy items are enabled the system mode is kept; otherwise
        // WebUtils.resolveActionMode adjusts it by hit type.
        if ( nConfig.enableDefaultCopyItem ){
            return mActionMode;
        }

        return WebUtils.resolveActionMode(this,mActionMode,nHitTestResult.getType() );
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if ( nHitTestResult == null ){
            return super.startActionMode(callback, type);
        }
        mActionMode =  super.startActionMode(callback, type);

        if ( nConfig.enableDefaultCopyItem ){
            return mActionMode;
        }

        return WebUtils.resolveActionMode(this,mActionMode,nHitTestResult.getType() );

    }

    @Override
    public MWeb getWeb() {
        return this;
    }

    /**
     * Convenience form with no result callback; it still goes through the main-thread,
     * JavaScript-enabled check above.
     */
    @Override
    public void evaluateJavascript(String script) {
        evaluateJavascript(script,null);
    }
}
