/*
 * Wraps a WebView as the browser's page view: it registers its JavaScript bridges and clients at
 * construction, applies per-tab settings, filters every navigation in newUrl, and drives script
 * injection, element inspection, long-press menus, text selection, colour sampling and
 * screenshots. The expected call order is construct, then inin to attach the WebEvent listener,
 * then ininConfig, then loadUrl, because many paths dereference nListener and nConfig directly.
 * Page progress is reported back by injected script through loadStateChange, which calls
 * putAppScript on "loading" and onComplete on "complete", which in turn runs the page scripts.
 * Load, script and inspection flags live in the shared WebManager, read both here and from the
 * bridge classes.
 */
package cn.nr19.mbrowser.frame.page.webview.web;

import android.app.Activity;
import android.content.Context;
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
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.viewpager2.widget.ViewPager2;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MWebView extends WebView implements MWeb {

    /**
     * Load phase: 0 after onStart, 1 once the page reports "loading", 2 once it reports
     * "complete"; only loadStateChange and onStart change it.
     */
    public int nLoadStata;
    /**
     * Touch-down point in view pixels, reused for the inspection tap, the long-press menu position
     * and the replayed touch in text selection.
     */
    public float nDownX,nDownY;           //新:开始触碰屏幕状态
    /**
     * Becomes true when a move passes 10 px on either axis or an overscroll happens; a finger-up
     * with this still false counts as a tap.
     */
    private boolean isScroll;             //判断是不是在滚动
    /**
     * Only read here by canGoBack, which reports false while it is true.
     */
    protected boolean isRedefine;         //重定向

    public WebEvent nListener;
    /**
     * Result of the last nListener.startLoad call in newUrl; onResume clears it.
     */
    public boolean stopLoading;

    /**
     * Created in init and dropped in kill; holds the flags (page loaded, script load state,
     * inspection, text selection) and resource list shared with the bridge.
     */
    private WebManager manager;
    private MWebViewChromeClient mWebViewChromeClient;
    private MWebViewClient mMWebViewClient;

    private TextListener nGetCodeListener;
    private ActionMode mActionMode;

    /**
     * Set by ininConfig; loadUrl, newUrl, the download and long-click listeners and the
     * action-mode overrides read it, so ininConfig must run before any of them.
     */
    public WebConfigItem nConfig;

    /**
     * Filled asynchronously by the handler in the long-click listener from requestFocusNodeHref,
     * then read by the menu actions.
     */
    protected String nLckSrc;
    protected String nLckTitle;
    protected String nLckUrl;
    /**
     * Hit result of the latest long press; it also chooses whether startActionMode customises the
     * selection toolbar.
     */
    protected WebView.HitTestResult nHitTestResult;

    /**
     * 存放元素审查获取到的值，有值更新
     */
    private String[] nCurElementDebugSelectedValue = new String[4];
    /**
     * Updated from onOverScrolled and reset on each touch-down; allowPatentSlide hands it to the
     * parent so it may take horizontal swipes.
     */
    protected boolean isClampedX;  //是否已经滚动到了最左侧(滑动策略-水平分页)
    private OnElementDebugDataListener nElementDebugDataListener;//更新数据

    /**
     * The context must be an Activity, because init casts it when building both clients.
     */
    public MWebView(Context context) {
        super(context);

        init();
    }

    @Override
    public MWeb getWeb() {
        return this;
    }

    /**
     * Registers the bridges before any page loads, so injected script can reach them from the
     * first navigation.
     */
    private void init() {
        setDrawingCacheEnabled(false);

        manager = new WebManager(this);

        // Three separate WebMx instances expose the same methods under three global names;
        // getHtml's script relies on the "webmx" one.
        addJavascriptInterface(new WebMx(),"mbrowser");

        addJavascriptInterface(new WebMx(),"mx_browser_obj");

        addJavascriptInterface(new WebMx(),"webmx");

        addJavascriptInterface(new WebVia(),"via");

        // Passing false clears only the in-memory cache, leaving disk files in place.
        clearCache(false);
        clearHistory();

        // Both clients get this view and the Activity; inin later passes them the listener.
        mWebViewChromeClient = new MWebViewChromeClient((Activity) getContext(),this);
        setWebChromeClient(mWebViewChromeClient);

        mMWebViewClient = new MWebViewClient((Activity) getContext(),this);
        setWebViewClient(mMWebViewClient);

        setOnLongClickListener(getLongClickListener());
        // Downloads are handed to WebUtils only when the config allows it; the empty title or URL
        // check below runs either way and then calls Manager.goBackAndDel.
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {

            if(nConfig.enableDownload) {
                //判断是否打开了自动下载功能
                WebUtils.download(getContext(), url, userAgent, contentDisposition, mimetype, contentLength);
            }

            if(J.empty(getTitle())||J.empty(getUrl())){
                Manager.goBackAndDel();
            }

        });

        setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    }

    /**
     * Shares one listener with both clients; navigation, scrolling and load callbacks call it
     * without a null check, so this must run before the page loads.
     */
    @Override
    public void inin(WebEvent nListener) {
        this.nListener = nListener;

        mWebViewChromeClient.inin(nListener);

        mMWebViewClient.inin(nListener);

    }

    /**
     * Applies a config to this view's settings and keeps it as nConfig; hardware acceleration and
     * text zoom come from the global AppConfig instead of the config.
     */
    @Override
    public void ininConfig(WebConfigItem mConfig) {

        this.nConfig = mConfig;

        WebSettings webSettings = getSettings();
        //设置UA
        webSettings.setUserAgentString(mConfig.ua);

        if(AppConfig.enableHardwareAccelerated) {
            setLayerType(WebView.LAYER_TYPE_HARDWARE,null);
        }else {
            setLayerType(WebView.LAYER_TYPE_NONE,null);
        }

        //webview支持js
        webSettings.setJavaScriptEnabled(mConfig.enableJavascript);
        //设置支持允许获取文件
        webSettings.setAllowContentAccess(true);
        //设置支持多窗口
        webSettings.setSupportMultipleWindows(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // No-record mode bypasses the cache; otherwise normal cache rules apply.
        if(mConfig.enableNoRecord) webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        else webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(true); // 支持缩放，默认为true。
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件

        webSettings.setAllowFileAccess(true);

        // 布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // This second call replaces SINGLE_COLUMN, so NORMAL is the layout algorithm in effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        setHorizontalScrollBarEnabled(false);//不显示水平滚动条
        webSettings.setGeolocationEnabled(true); //启动地理定位
        webSettings.setNeedInitialFocus(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Mixed-content mode exists only from Lollipop on, hence the version check.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //设置适应Html5的一些方法
        webSettings.setStandardFontFamily("sans-serif"); //字体：sans-serif
        webSettings.setDefaultFixedFontSize(16);
        webSettings.setDefaultFontSize(16);
        webSettings.setMinimumFontSize(10);//设置 WebView 支持的最小字体大小，默认为 8

        webSettings.setTextZoom(AppConfig.webTextSize);

        // 设置解码html的默认编码
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setDatabaseEnabled(true); //开启 database storage API 功能
        // With enableNoRecord true this is false; otherwise it is the negation of
        // enableSaveFormData, e.g. enableSaveFormData true gives false.
        webSettings.setSaveFormData(true == mConfig.enableNoRecord? false:(!mConfig.enableSaveFormData)); //是否保存表单数据
        webSettings.setDomStorageEnabled(true); //开启 DOM storage API 功能

        // One folder under the app cache dir serves both the geolocation database and AppCache.
        String filePath = getContext().getCacheDir().getAbsolutePath() + "/webcache";
        webSettings.setGeolocationDatabasePath(filePath);
        webSettings.setAppCachePath(filePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // No-picture mode sets both flags so network images are neither fetched nor loaded
        // automatically; setNopicMode keeps them in step.
        webSettings.setBlockNetworkImage(mConfig.enableNoPic);

        webSettings.setLoadsImagesAutomatically(!mConfig.enableNoPic);

        // CookieManager is process-wide, so accepting cookies affects every WebView; only the
        // third-party switch below is set per view.
        CookieManager nCookieManager = CookieManager.getInstance();
        nCookieManager.setAcceptCookie(true);

        nCookieManager.setAcceptCookie(true); //优先接受第一方Cookies
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) nCookieManager.setAcceptThirdPartyCookies(this,mConfig.enableThirdCookie); //接受第三方Cookies

        //滚动条不自动隐藏
        setScrollbarFadingEnabled(false);

    }

    /**
     * Records the URL and resets manager and load state before the real load, which is posted 10
     * ms later on the App handler; the header variant below loads at once.
     */
    @Override
    public void loadUrl(String url) {

        nConfig.url = url;

        manager.onInin(url,nConfig);

        onStart();

        App.getHandler().postDelayed(() -> {

            super.loadUrl(url);

        },10L);


    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

        nConfig.url = url;

        manager.onInin(url,nConfig);

        onStart();

        super.loadUrl(url,additionalHttpHeaders);

    }

    /**
     * Returning true keeps the WebView from loading the URL; false lets it proceed. Inspection
     * mode and text-selection mode swallow every navigation, and the latter also closes the
     * selection toolbar.
     */
    @Override
    public boolean newUrl(String url,Object high) {

        if(manager.isElementDebugState) return true;

        if(manager.runSelectText){
            closeActionMode();
            return true;
        }

        //分析type
        String mUrlType = UUrl.getType(url);

        // Any scheme other than http or https is consumed here: "dia" and "m" go to Manager.load,
        // the rest to WebUtils.openThirdUrl with the current page URL as the referrer argument.
        if(!mUrlType.equals("http")&&!mUrlType.equals("https")){

            if(J.eq(mUrlType,"dia")||J.eq(mUrlType,"m")) Manager.load(url);
            else WebUtils.openThirdUrl(nConfig.url,url,nConfig);

            return true;
        }

        // Without a request object the redirect and gesture checks are skipped and the listener
        // decides.
        if(high!=null){

            WebResourceRequest request = (WebResourceRequest) high;

            //判断是不是用户主动点击了当前链接，是否属于重定向
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect()) {
                // Redirects, and on older APIs loads with no user gesture, update the recorded URL
                // and load in place without asking the listener.
                nConfig.url = url;
                return false;
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !request.hasGesture()){
                nConfig.url = url;
                return false;
            }

        }


        // A user-started http(s) navigation: the listener's answer is both kept and returned, so
        // true lets the listener take over the URL.
        stopLoading = nListener.startLoad(this,url);

        return stopLoading;
    }

    /**
     * Resets nLoadStata to 0, so the next "loading" report counts as a change in loadStateChange,
     * and stamps App.time.
     */
    public void onStart(){

        manager.onStart();

        nLoadStata = 0;

        App.time = System.currentTimeMillis();

    }

    /**
     * Posted to the main handler because loadStateChange, which calls this, runs on the bridge
     * thread; the null check drops the work when kill ran before the post executed.
     */
    public void onComplete(){

        App.getHandler().post(() -> {

            if(nListener==null){
                return;
            }

            //页面加载完成
            manager.onComplete();

            nListener.onPageFinished(this,getUrl());

            // Index 1 gates tmapi.js in putAppScript: when it is already set the page scripts run
            // in stage 0, otherwise injection is retried and putScriptCallback runs them later.
            if(manager.nAppScriptLoadState[1])
                putScript(0);
            else
                putAppScript();        //注入脚本

            // Colour sampling failures are swallowed so they cannot stop page completion.
            try {
                getHeadColor();             //提取颜色
            }catch (Exception e){

            }


        });

    }

    @Override
    public WebConfigItem getConfig(){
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
     * Injects mbrowser.js while index 0 is unset and tmapi.js while index 1 is unset; each
     * callback calls this method again if its flag is still false, so injection repeats until the
     * page script reports back through putScriptCallback.
     */
    @Override
    public void putAppScript(){

        if(manager==null||manager.nAppScriptLoadState==null){
            return;
        }

        //注入shell脚本
        if(!manager.nAppScriptLoadState[0])
            this.evaluateJavascript(UFile.getAssets2String(getContext(),"js/mbrowser.js"), value -> {
                if(!manager.nAppScriptLoadState[0]){
                    putAppScript();
                }
            });

        // The extension API is only injected when user scripts are enabled and the manager has a
        // run list.
        if(!nConfig.enableScript || manager.getRunScriptList()==null || manager.nAppScriptLoadState[1]) return;

        //注入扩展脚本
        evaluateJavascript(UFile.getAssets2String(getContext(),"js/tmapi.js"), value -> {
            if(!manager.nAppScriptLoadState[1]){
                putAppScript();
            }
        });

    }

    //兼容注入js方法
    @Override
    public void evaluateJavascript(String script,ValueCallback<String> result){
        App.getHandler().post(() -> {
            if(nConfig!=null&&nConfig.enableJavascript) MWebView.super.evaluateJavascript(script, result);
        });
    }

    @Override
    public void evaluateJavascript(String script) {
        this.evaluateJavascript(script,null);
    }

    /**
     * Stage 0 runs from onComplete and putScriptCallback, stage 1 only from putScriptCallback;
     * nothing happens with an empty or missing run list.
     */
    public void putScript(int state){

        if(manager.getRunScriptList()==null||manager.getRunScriptList().size()==0) return;

        WebScriptPutUtils.putScript(this,state,manager.getRunScriptList());

    }

    //#############################################################################################
    //####元素审查
    //#############################################################################################

    /**
     * 开始元素审查
     */
    @Override
    public boolean ininElementDebugMode(){

        if(!manager.nAppScriptLoadState[0]){
            App.echo("网页未加载完毕");
            manager.isElementDebugState = false;
            return false;
        }

        manager.isElementDebugState = true;

        nListener.openElementDebugMode(true);

        //px转dip
        int x = Fun.px2dip(getContext(),(int)nDownX);
        // The converted touch-down point is handed to elementFromPoint, so the element under the
        // last touch is selected first.
        int y = Fun.px2dip(getContext(),(int)nDownY);

        //开启元素审查模式
        evaluateJavascript("mbrowserElementDebugStart(true)",null);
        //审查当前点击选中的元素
        evaluateJavascript("mbrowser_element_select(document.elementFromPoint("+x+","+y+"))",null);

        return manager.isElementDebugState;
    }

    @Override
    public void closeElementDebugMode() {
        // Clearing the flag first lets newUrl and the long-click listener act normally again.
        manager.isElementDebugState = false;
        //关闭元素审查模式
        evaluateJavascript("mbrowserElementDebugStart(false)",null);
    }

    @Override
    public void setOnElementDebugDataListener(OnElementDebugDataListener elementDebugDataListener) {
        this.nElementDebugDataListener = elementDebugDataListener;
    }

    @Override
    public boolean isElementDebugState(){
        return manager.isElementDebugState;
    }

    /**
     * Reloads so the current page is fetched again under the new image rule.
     */
    public void setNopicMode(boolean state){
        nConfig.enableNoPic = state;
        getSettings().setBlockNetworkImage(nConfig.enableNoPic);
        getSettings().setLoadsImagesAutomatically(!nConfig.enableNoPic);
        reload();
    }

    @Override
    public boolean allowPatentSlide() {
        return isClampedX;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Edge events fire only after the page has loaded; bottom is tested first, so a page that
        // cannot scroll in either direction reports bottom only.
        super.onScrollChanged(l, t, oldl, oldt);

        //是否已加载完毕
        if(manager.nPageLoadState){
            if(!canScrollVertically(1)){
                nListener.scrollToBottom();
            }else if(!canScrollVertically(-1)){
                nListener.scrollToTop();
            }

        }

    }

    /**
     * Wraps the caller's listener; its return value is ignored and this logic runs after it.
     * Without a call to this method the tracking below is never installed.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {

        super.setOnTouchListener((v, event) -> {

            if(l!=null) l.onTouch(v,event);

            if(event.getAction()== MotionEvent.ACTION_DOWN){
                isScroll = false;
                nDownX = event.getX();
                nDownY = event.getY();
                // While the page is still loading, the parent may take horizontal swipes from the
                // first touch.
                isClampedX = !manager.nPageLoadState;
            }else if(event.getAction()==MotionEvent.ACTION_UP){
                // A finger-up with no scroll in inspection mode selects the element at the down
                // point and consumes the event.
                if(isElementDebugState()&&!isScroll){
                    //单击
                    int x = Fun.px2dip(getContext(),(int)nDownX);
                    int y = Fun.px2dip(getContext(),(int)nDownY);
                    //审查当前点击选中的元素
                    evaluateJavascript("mbrowser_element_select(document.elementFromPoint("+x+","+y+"))",null);
                    return true;
                }
            }else if(event.getAction()==MotionEvent.ACTION_MOVE){
                if(this.isScroll) return false;
                // Example: down at (100,100), move to (105,112) gives |dy| = 12 > 10, so it is a
                // scroll and stays one until the next down.
                isScroll = Math.abs(event.getX() - nDownX) > 10 || Math.abs(event.getY() - nDownY) > 10;
            }

            return false;
        });
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {

        // An overscroll always counts as a scroll, so the following finger-up is not treated as an
        // inspection tap.
        isScroll = true;
        if(clampedY && scrollY==0){
            nListener.scrollToTop();
        }

        isClampedX = clampedX;

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

    }

    /**
     * Climbs parents recursively and returns the first ViewPager2 ancestor, or null when the chain
     * ends or reaches a non-View parent.
     */
    private ViewParent getParentViewPager(View v){

        ViewParent mParent = v.getParent();

        if (mParent == null) {
            return null;
        }

        if (mParent instanceof ViewPager2) {
            return mParent;
        }

        if (mParent instanceof View)
            return getParentViewPager((View) mParent);

        return null;
    }

    /**
     * Returning true consumes the press; false lets the WebView's default handling run, which
     * happens when the default menu is enabled or the hit type is not one of the four below.
     */
    protected OnLongClickListener getLongClickListener(){

        return v -> {

            if(isElementDebugState()){
                return true;
            }

            if (nConfig.enableDefaultLongMenu) {
                //使用默认长按菜单功能
                return false;
            }

            Message msg = new Message();
            // requestFocusNodeHref answers through this Handler, built on the calling thread's
            // looper, so the url, src and title fields are filled in later than the menu is
            // chosen.
            msg.setTarget(new Handler(msg1 -> {

                nLckUrl = msg.getData().getString("url");
                nLckSrc = msg.getData().getString("src");
                nLckTitle = msg.getData().getString("title");

                return false;
            }));

            requestFocusNodeHref(msg);
            nHitTestResult = getHitTestResult();

            switch (nHitTestResult.getType()) {
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    //带有链接的图片类型
                    showMenu("新窗口打开","复制链接","查看图片","保存图片","复制图片链接","审查元素","标记广告");
                    break;
                case WebView.HitTestResult.IMAGE_TYPE:
                    //查看图片,保存图片,复制图片链接,审查元素
                    showMenu("查看图片","保存图片","复制图片链接","标记广告","审查元素");
                    break;
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    //链接
                    showMenu("新窗口打开","自由复制","复制链接","审查元素");
                    break;
                case WebView.HitTestResult.UNKNOWN_TYPE:
                    //自由复制,审查元素
                    showMenu("自由复制","审查元素");
                    break;
                default:
                    //其他类型不处理
                    return false;
            }

            return true;
        };

    }

    /**
     * Blank labels are skipped, and the popup opens 50 dip above the touch-down point. Actions are
     * chosen by label text, so labels passed in must match the case strings exactly.
     */
    public void showMenu( String... cens){

        List<IListItem> list = new ArrayList<>();
        for (String cen : cens){
            if(!J.empty(cen)) list.add(new IListItem(cen));
        }
        DiaTools.redio_mini(getContext(),nDownX,nDownY - Fun.dip2px(getContext(),50), list, which -> {

            switch (list.get(which).name){
                case "自由复制":

                    // Loads the selection helper from assets and starts it; the page then calls
                    // back into allowSelectTextMode.
                    String mTextFun = UFile.getAssets2String(getContext(),"js/copytext.js");

                    String mCp = mTextFun + "startSelectText();";

                    evaluateJavascript(mCp,null);

                    clearFocus();

                    break;
                case "复制链接":
                    Fun.system_copy(getContext(),nLckUrl);
                    App.echo("复制成功！");
                    break;
                case "复制图片链接":
                    Fun.system_copy(App.getCtx(),nLckSrc);
                    App.echo("复制成功！");
                    break;
                case "查看图片":
                    Manager.load(nLckSrc);
                    break;
                case "保存图片":

                    // Only a URL that UUrl.isUrl accepts is downloaded; the file name derived from
                    // it goes in the contentDisposition slot.
                    if(!UUrl.isUrl(nLckSrc)){
                        App.echo("图片链接有误");
                        return;
                    }

                    String mUa = getSettings().getUserAgentString();
                    WebUtils.download(getContext(),nLckSrc,mUa,UUrl.getFileName(nLckSrc),null,0);

                    break;
                case "新窗口打开":
                    Manager.load_web(nLckUrl,true);
                    break;
                case "审查元素":
                    // Both menu entries enter inspection mode the same way; "标记广告" only adds a
                    // hint toast.
                    nListener.openElementDebugMode(true);
                    ininElementDebugMode();
                    break;
                case "标记广告":
                    nListener.openElementDebugMode(true);
                    ininElementDebugMode();

                    App.echo("确认位置后，点击\"AD\"即可生成拦截规则！");
                    break;
            }

        });
    }

    //##############################################################################################
    //##自由复制
    //##############################################################################################

    private void closeActionMode(){
        // Clearing the flag stops newUrl from swallowing navigation; the stored toolbar is
        // finished only if one was kept.
        manager.runSelectText = false;
        if(mActionMode!=null){
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {

        // The mode is kept so closeActionMode can finish it; the last long-press hit type decides
        // how WebUtils.resolveActionMode adjusts it, unless default copy items are on or no long
        // press has happened.
        mActionMode = super.startActionMode(callback);

        if(nConfig.enableDefaultCopyItem || nHitTestResult==null)
            return mActionMode;
        else
            return WebUtils.resolveActionMode(this,mActionMode,nHitTestResult.getType());
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback,int type) {

        // Without a long-press result the mode is returned unchanged and not stored, so
        // closeActionMode cannot finish it.
        if(nHitTestResult==null){
            return super.startActionMode(callback,type);
        }

        mActionMode = super.startActionMode(callback,type);

        if(nConfig.enableDefaultCopyItem)
            return mActionMode;
        else
            return WebUtils.resolveActionMode(this,mActionMode,nHitTestResult.getType());

    }

    public void setUserAgentString(String ua){
        // The given value passes through App.getUa before reaching the settings.
        getSettings().setUserAgentString(App.getUa(ua));
    }

    //#############################################################################################
    //####JS交互器
    //#############################################################################################

    public final class WebMx{

        /**
         * Bridge methods run on a WebView background thread, which is why methods touching views
         * or navigation post to a handler first.
         */
        @JavascriptInterface
        public void install(int type,String nCode){

            //安装
            WebUtils.install(type,nCode);

        }

        @JavascriptInterface
        public void callll(String s){
            App.log("testcall",s);
        }

        @JavascriptInterface
        public void copyCode(String nCode){
            WebUtils.install(0,nCode);
        }

        /**
         * Marks the named script loaded; when "tmapi" reports, stage 1 scripts run, and stage 0
         * runs too if the page already finished, covering a late tmapi load.
         */
        @JavascriptInterface
        public void putScriptCallback(String command){
            manager.changeScriptState(command, true);

            if(command.equals("tmapi")){

                //二次注入
                putScript(1);//注入APP-SCRIPT

                //判断页面是否加载完毕
                if(manager.nPageLoadState)
                    putScript(0);
            }

        }

        @JavascriptInterface
        public void openUrl(String key){
            App.getHandler().post(() -> {
                Manager.load(key);
            });
        }

        @JavascriptInterface
        public void eqad(int i,int i1){
            //未用
        }

        @JavascriptInterface
        public void tmapi_log(String string){
            App.log("loglog",string);
        }

        @JavascriptInterface
        public void win_log(String string){
            App.log("win_log",string);
        }

        /**
         * type indexes the four-slot array, so only 0 to 3 are valid; the whole array goes to the
         * listener on each update.
         */
        @JavascriptInterface
        public void mbrowser_element_select_value_callback(int type,String values){

            nCurElementDebugSelectedValue[type] = values;

            if(nElementDebugDataListener!=null)
                nElementDebugDataListener.value(nCurElementDebugSelectedValue);
        }

        /**
         * A false argument is ignored. The long-click listener is removed so the replayed touch at
         * the down point, started after 50 ms, cannot reopen the menu; 1 s later the listener is
         * restored and the page selection cleared.
         */
        @JavascriptInterface
        public void allowSelectTextMode(boolean key){

            if(!key) return;
            manager.runSelectText = key;

            //删除原有的长按事件函数
            setOnLongClickListener(null);

            getHandler().postDelayed(() -> {

                new Thread(new TouchEventRunnable((int)nDownX,(int)nDownY,true)).start();

                getHandler().postDelayed(() -> {

                    setOnLongClickListener(getLongClickListener());

                    evaluateJavascript("clearSelectText()");

                },1000);

            },50);


        }

        @JavascriptInterface
        public void longTextCallBack(int type,String value){

            // Closing the toolbar and the follow-up action run together on the main thread.
            App.getHandler().post(() -> {
                closeActionMode();
                WebUtils.longClickFun(type,value);
            });

        }

        /**
         * Maps "complete" to 2, "loading" to 1 and any other text to 0. Example after onStart:
         * "complete" is ignored (0 to 2 is skipped), "loading" sets 1 and injects scripts, then
         * "complete" sets 2 and runs onComplete.
         */
        @JavascriptInterface
        public void loadStateChange(String command){
            if(J.empty(command)) return;

            int curStata;

            if(command.equals("complete")) curStata = 2;
            else if(command.equals("loading")) curStata = 1;
            else curStata =0;

            if(nLoadStata == curStata) return;

            if(nLoadStata ==0 && curStata==2)return;

            nLoadStata = curStata;

            if(nLoadStata == 1){//loading,等待加载完毕执行apps
                App.getHandler().post(() -> {
                    putAppScript();
                });
            }else if(nLoadStata ==2){//complete
                onComplete();
            }

        }

        @JavascriptInterface
        public void HasLoadComplete(String title){

            // Only a title over 200 characters that J.empty2 does not reject reaches the manager.
            if(J.empty2(title) || title.length() <= 200) return;

            manager.hasLoadComplete(title);

        }

        @JavascriptInterface
        public void getCode(String html){

            // One-shot: the listener is cleared after the first delivery, so each getHtml call
            // gets at most one answer.
            if(nGetCodeListener!=null) nGetCodeListener.text(html);
            nGetCodeListener = null;

        }

        @JavascriptInterface
        public void playvideo(String url,String title) {

            // A title is required; an empty url falls back to the current page URL, read on the
            // main thread inside the post.
            if(J.empty(title)) return;

            App.getHandler().post(() -> Manager.load_video(J.empty(url) ? getUrl() : url, title));
        }

        /**
         * Returns every captured resource URL containing the text, each followed by a newline; ""
         * when none match, null with no list. Example: ["a.m3u8","b.js"] with "m3u8" gives
         * "a.m3u8\n".
         */
        @JavascriptInterface
        public String getweblogs(String nInputText) {

            List<WebResItem> list = manager.nResList;
            if (list == null) return null;
            String nResUrls = "";
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).url.contains(nInputText))
                    nResUrls += list.get(i).url + "\n";
            }
            return nResUrls;
        }

        /**
         * Returns only the first captured resource URL containing the text, or null.
         */
        @JavascriptInterface
        public String getweblog(String nInputText) {

            List<WebResItem> list = manager.nResList;
            if (list == null) return null;
            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).url.contains(nInputText)) {

                    return list.get(i).url;

                }
            }

            return null;
        }
    }

    public final class WebVia{

        public int getInstalledAddonID(){
            App.log("getInstalladdoind");
            return 0;
        }

        /**
         * Forwards the page's URI to the app as an "m:script" address, which Manager.load handles.
         */
        @JavascriptInterface
        public void addon(String uri){
            Manager.load("m:script?via="+uri);
        }

    }

    //#############################################################################################
    //###截屏
    //#############################################################################################

    /**
     * 截取网页顶部与底部的颜色，用于状态栏和导航栏跟随
     */
    protected void getHeadColor(){

        // Skips the drawing entirely when neither bar follows the page colour.
        if(!AppConfig.stateBarColorFollow && !AppConfig.navBarColorFollow) return;

        // The bitmap is window-sized while the view is drawn from its top-left, so sample points
        // use the view's own width and height.
        Bitmap nBitmap = Bitmap.createBitmap(App.getWinInfo().width, App.getWinInfo().height, Bitmap.Config.RGB_565);

        //加载到画布
        Canvas canvas = new Canvas(nBitmap);

        int width = getWidth();
        int height = getHeight();

        //webView未显示，宽高为0
        if(width==0||height==0) return;

        //指定位置
        layout(getLeft(),getTop(),getLeft()+width,getTop()+height);

        //获取webView当前的背景色
        Drawable bg = getBackground();

        //绘制背景
        if(bg!=null){
            bg.draw(canvas);
        }

        //绘制webView自身
        draw(canvas);

        // Samples (3,6) for the status bar, falling back to 0 on tiny views; -1 is opaque white,
        // which is never reported.
        if(AppConfig.stateBarColorFollow ){
            int sbX = width>3?3:0;
            int sbY = height<=6?0:6;
            int stateBarColor = nBitmap.getPixel(sbX, sbY);
            if(stateBarColor!=-1)
                nListener.colorChanged(0,stateBarColor);

        }

        if(AppConfig.navBarColorFollow){   //导航条

            int sbX =width>3?2:0;
            // The navigation bar sample sits 50 px above the bottom, e.g. height 2000 samples y =
            // 1950; channel 1 is used for it.
            int sbY = height>50?height-50:height;
            int navBarColor =  nBitmap.getPixel(sbX, sbY);

            if(navBarColor!=-1)
                nListener.colorChanged(1,navBarColor);

        }

    }

    /**
     * Returns null before layout; otherwise a view-sized RGB_565 bitmap, painted white first when
     * there is no background because that format has no alpha.
     */
    public Bitmap screenShot(){
        if(getHeight()<1){
            return null;
        }

        Bitmap nBitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.RGB_565);

        Canvas c = new Canvas(nBitmap);
        layout(getLeft(),getTop(),getRight(),getBottom());

        Drawable bg = getBackground();
        if (bg != null) bg.draw(c);
        else  c.drawColor(Color.WHITE);

        draw(c);

        return nBitmap;

    }
    //##############################################################################################
    //### JS返回值定义
    //##############################################################################################

    @Override
    public void getHtml(TextListener listener){
        // The page sends its HTML back through the "webmx" bridge's getCode, which calls the
        // stored listener once.
        nGetCodeListener = listener;
        evaluateJavascript("window.webmx.getCode(document.getElementsByTagName('html')[0].innerHTML);",null);
    }

    @Override
    public boolean canGoBack() {
        // A back step is reported only when history allows it and isRedefine is false.
        return super.canGoBack()&&!isRedefine;
    }

    @Override
    public void kill() {
        // Nulling the listener first makes a pending onComplete post exit early; after destroy the
        // view must not be used again.
        nListener = null;
        if(manager!=null){
            manager.kill();
            manager = null;
        }
        removeAllViews();
        destroy();
    }

    @Override
    public void onResume() {
        App.log("onResume");

        // Timers are paused and resumed process-wide for all WebViews, not just this one.
        stopLoading = false;
        super.onResume();
        super.resumeTimers();
    }

    @Override
    public void onPause() {
        App.log("onPause");
        super.pauseTimers();
        super.onPause();
    }

}
