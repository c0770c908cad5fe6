/*
 * A browser page view built on the SDK's WebView, tying page events to a WebHelper (nHelper) that
 * holds per-page state and to a WebEvent (nEvent) that the host page listens on. The constructors
 * create the helper and apply settings; inin must then be called before loadUrl or reload, because
 * those paths call nEvent, and inin also installs the clients, the "webmx" JavaScript bridge, and
 * the download, touch and long-click handlers. Every real navigation resets the helper through
 * ev_reloadPage and may fetch plugins. Scroll and over-scroll callbacks keep beTop up to date,
 * report position to an OnScrollEvent, and take or release touch interception from an enclosing
 * ViewPager. WebMx carries calls from page scripts back into the helper and the app.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.web2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.viewpager.widget.ViewPager;

import cn.m.cn.CnFile;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.Out;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnScrollEvent;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.elweb.WebEmToolsListener;
import cn.nr19.mbrowser.ui.page.web.web.TouchEventRunnable;
import cn.nr19.mbrowser.ui.page.web.web.core.WebEvent;
import cn.nr19.mbrowser.ui.page.web.web.core.WebUtils;
import cn.nr19.mbrowser.ui.page.web.web.core.c.WebHelper;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginRunType;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewCallbackClient;

import java.util.Map;

public class X5WebView extends WebView {

    /**
     * Activity passed to inin; used as the download context and as the parent of the autoplay
     * dialog.
     */
    public Activity ctx;
    /**
     * Created in init and shared with X5WebViewChromeClient and WebMx; holds load flags, plugin
     * list, debug state and the long-click listener.
     */
    public WebHelper nHelper;
    private WebEmToolsListener debugListener;
    private View.OnTouchListener nTouchListener;
    public WebEvent nEvent;

    private X5WebViewChromeClient nWebChromeClient;
    /**
     * Optional; onScrollChanged reports nothing while it is null.
     */
    private OnScrollEvent onScrollEventListener;

    // 滚动条是否处于顶部
    public boolean beTop;

    public X5WebView(Context context) {
        super(context);
        init();

    }
    public X5WebView(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
        init();
    }
    /**
     * Runs from both constructors, so the helper exists before inin reads its long-click listener.
     */
    public void init(){
        nHelper = new X5CoreHelper(this);
        nHelper.ininSettings();
    }

    /**
     * 初始化中间事件
     * @param mAty
     * @param nEvent
     */
    @JavascriptInterface
    @SuppressLint("ClickableViewAccessibility")
    public void inin(Activity mAty, WebEvent nEvent){

        this.ctx = mAty;
        this.nEvent = nEvent;

        // Page scripts reach the WebMx methods through the global name "webmx".
        addJavascriptInterface(new WebMx(),"webmx");

        setWebViewClient(new X5WebViewClient(this));
        nWebChromeClient = new X5WebViewChromeClient(mAty,this);
        setWebChromeClient(nWebChromeClient);

        // 设置下载监听事件
        setDownloadListener(this::StartDownload);

        // 添加长按管理
        super.setOnTouchListener(touchListener);
        // allowSelectTextMode later removes this listener for a moment and then puts back the same
        // helper listener.
        super.setOnLongClickListener(nHelper.getLongClickListener());
        // The callback client and the client extension route the SDK kernel's touch and scroll
        // events back to this view's super_ methods, so the over-scroll handling below also runs
        // for that kernel.
        super.setWebViewCallbackClient(mCallbackClient);
        // getX5WebViewExtension may return null; in that case no extension is attached.
        if (super.getX5WebViewExtension() != null) {
            super.getX5WebViewExtension().setWebViewClientExtension(mWebViewClientExtension);
        }
    }

    /**
     * The helper is reset before the listener hears about the start, so a listener that reads
     * helper state sees the new page.
     */
    public void ev_loadStart(WebView view, String url, Bitmap favicon) {
        nHelper.ev_loadStart();
        nEvent.onPageStarted(view, url, favicon);
    }

    /**
     * The list is cleared first, so plugins from the previous page never run on the new one. The
     * lookup answers through a callback, possibly after loading has moved on. If the page has
     * already finished, the plugins run at once with the start type; if only the injected script
     * is done, they run with the end type; otherwise the list is only stored.
     */
    private void get_plugin(String url){
        nHelper.nPluginList.clear();
        if (nHelper.nEnableWebPlugin) {
            // 获取插件
            PluginUtils.getPlugin(url, nPluginList -> {
                nHelper.nPluginList = nPluginList;
                if (nHelper.isLoadFinish){
                    nHelper.ininPlugin(PluginRunType.start);
                }else if (nHelper.isLoadMJsComplete){
                    nHelper.ininPlugin(PluginRunType.end);
                }
            });
        }
    }

    @Override
    public void loadUrl(String url) {
        // Only URLs of 11 or more characters that begin with "javascript:" skip the reset. For
        // example, "javascript:foo()" runs script in the current page without resetting state,
        // while "about:blank" has 11 characters and no such prefix, so it is treated as a
        // navigation.
        if (url.length() < 11 || !url.substring(0, 11).equals("javascript:")) {
            ev_reloadPage(url);
        }
        super.loadUrl(url);
    }


    @Override
    public void reload() {
        // Uses the URL shown now, so the helper config and plugins are rebuilt for the same page.
        ev_reloadPage(getUrl());
        super.reload();
    }

    /**
     * nUrl is stored before ininConfig and the start event run, so both see the new address.
     */
    private void ev_reloadPage(String nUrl){
        nHelper.nUrl = nUrl;

        if (debugListener!=null){
            debugListener.reload();
        }

        nHelper.ininConfig(nUrl);
        ev_loadStart(this,nUrl,null);

        // 插件 - web核心 1
        if (MSetupUtils.get(MSetupKeys.EnableWebPlugin,false)){
            // 获取插件
            get_plugin(nUrl);
        }

    }

    /**
     * 是否需要打开一个新地址
     * 包含是否响应调试工具
     * @param url
     * @param request
     * @return
     */
    public boolean newUrl(String url, WebResourceRequest request){
        // Returning true means the view must not load the URL itself. While debugging is on, every
        // navigation is blocked.
        if (nHelper.nIsDebugIng){
            return true;
        }
        String type = UUrl.getType(url);
        if (type.equals("http") || type.equals("https")){
            if (request != null){
                // Sub-frame loads, redirects and loads without a user gesture return false, so the
                // view loads them in place without asking nEvent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !request.isForMainFrame()) {
                    return false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect()) {
                    return false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !request.hasGesture()) {
                    return false;
                }
            }
            // A true result from startLoad means the listener took over the URL. On false the view
            // loads it itself, so the start event is fired here with a null view.
            boolean flag = nEvent.startLoad(this,url);
            if (!flag){
                ev_loadStart(null,url,null);
            }
            return flag;
        }else {
            // Other schemes are never loaded in the view. If calling other apps is banned they are
            // dropped; otherwise the helper decides, and only a positive answer hands the URL to
            // M.openLink.
            if (nHelper.nBanCallApp){
                return true;
            }
            nHelper.openLink(this, url, flag -> {
                if (flag){
                    M.openLink(getContext(), url);
                }
            });
        }
        return true;
    }

    /**
     * The file is handed to WebUtils only when the helper allows downloads. If the view has no
     * title or no URL, it was opened just for the download, so MFn.back leaves the blank page.
     */
    public void StartDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength){
        if (nHelper.nEnableDownload) {
            WebUtils.Download(ctx, url, userAgent, contentDisposition, mimeType, contentLength);
        }
        // 检测没有历史返回该空白页
        if (J.empty(this.getTitle()) || J.empty(this.getUrl())){
            MFn.back();
        }
    }

    public void setToolsListener(WebEmToolsListener v){
        debugListener = v;
    }

    /**
     * 设置转态
     * @param state
     */
    public boolean setDebugState(boolean state){

        // Debug mode turns on only when it is asked for and the helper's script has finished
        // loading; any other call forces it off. For example, setDebugState(true) before
        // isLoadMJsComplete sends setDebugState(false) and returns false. The return value is
        // always the state that was actually set.
        if (state && nHelper.isLoadMJsComplete){
            nHelper.nIsDebugIng = true;
            nHelper.loadJs("setDebugState(true)");
        }else {
            nHelper.nIsDebugIng = false;
            nHelper.loadJs("setDebugState(false)");
        }
        return nHelper.nIsDebugIng;
    }

    public boolean getDebugState(){
        return nHelper.nIsDebugIng;
    }

    /**
     * 快照
     * @return
     */
    public Bitmap screenShot(){

        // A view with no height yet has nothing to draw, so null is returned.
        if (getHeight()<1){
            return null;
        }

        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        // RGB_565 has no alpha channel, so the background drawable, or plain white when there is
        // none, is painted before the page.
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth,measuredHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        // Lays the view out again at its current bounds before draw, so the canvas gets up-to-date
        // content.
        layout(getLeft(), getTop(), getRight(), getBottom());
        Drawable bgDrawable =getBackground();
        if (bgDrawable!=null){
            bgDrawable.draw(c);
        }else{
            c.drawColor(Color.WHITE);
        }
        draw(c);

        return  bitmap;
    }

    /*---------------  声明周期 ------------------*/

    @Override
    public void onResume() {
        // Timers resume before the view itself; onPause below pauses them in the same order.
        super.resumeTimers();
        super.onResume();
    }
    @Override
    public void onPause() {
        super.pauseTimers();
        super.onPause();
    }
    /**
     * 销毁
     */
    public void kill(){

        // The page is blanked and loading stopped before the clients are removed, so no more
        // callbacks reach the helper or nEvent during teardown. The view must not be used after
        // kill.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        stopLoading();
        setWebViewClient(null);
        setWebChromeClient(null);
        // In no-record mode, history, cache, form data and SSL choices are cleared as well.
        if (nHelper.nNoRecordMode){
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
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Content height times scale is the full page height in view pixels, and height plus
        // scrollY is the bottom edge of the visible area. Example: content 1000 at scale 2 gives
        // 2000; a height of 800 with scrollY 1199 gives 1999, which is within 3 pixels, so the
        // bottom is reported as -1. A scrollY of 0 reports 0, and any other position reports the
        // bottom edge.
        float scrollH = getContentHeight()*getScale();
        float webViewScrollY = getHeight()+getScrollY();
        if (onScrollEventListener!=null){
            if (Math.abs(scrollH - webViewScrollY)<3){
                // 到达底部
                onScrollEventListener.onChange(-1,scrollH);
            }else {
                if (getScrollY() == 0){
                    // 到达顶部
                    onScrollEventListener.onChange(0,scrollH);
                }else {
                    onScrollEventListener.onChange(webViewScrollY,scrollH);
                }
            }
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // The helper gets the text-selection mode and returns the mode to use in its place; the
        // overload below does the same.
        android.view.ActionMode mode = super.startActionMode(callback);
        return nHelper.resolveActionMode(mode);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        android.view.ActionMode mode = super.startActionMode(callback,type);
        return nHelper.resolveActionMode(mode);
    }

    /**
     * The outside listener is kept in nTouchListener and called from touchListener; the helper is
     * given the internal touchListener, not the outside one.
     */
    public void setTouchListener(OnTouchListener listener){
        nTouchListener = listener;
        nHelper.setTouchListener(this,touchListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = (view, event) -> {

        // Once the page has loaded, a finger going down tells the nearest ViewPager not to
        // intercept, so drags scroll the page; onOverScrolled gives control back at a horizontal
        // edge.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (nHelper.isLoadFinish) {
                    ViewParent parentView = getParentView(this);
                    if (parentView!=null){
                        parentView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }

        // The outside listener's return value is ignored; only the base onTouchEvent decides
        // whether the event is consumed.
        if (nTouchListener!=null){
            nTouchListener.onTouch(view,event);
        }

        // webView 基础 onTouch
        return super.onTouchEvent(event);
    };

    // 递归向上回溯，返回遇到的第一个 ViewPager
    private ViewParent getParentView(View view) {
        // The walk stops with null at the top of the tree or at a parent that is not a View, so a
        // page with no ViewPager above it is left alone.
        ViewParent viewParent = view.getParent();
        if (viewParent == null) {
            return null;
        } else if (viewParent instanceof ViewPager) {
            return viewParent;
        } else if (viewParent instanceof View) {
            return getParentView((View)viewParent);
        }
        return null;
    }

    public void setOnScrollEventListener(OnScrollEvent v){
        onScrollEventListener = v;
    }

    public final class WebMx{
        // 1.获取网页代码
        @JavascriptInterface
        public void getCode(String code){
            // One-shot: the listener is cleared after each call, so a later getCode without a new
            // listener is dropped.
            if (nHelper.nGetCodeListener!=null){
                nHelper.nGetCodeListener.text(code);
            }
            nHelper.nGetCodeListener = null;
        }
        // 2.显示网页代码
        @JavascriptInterface
        public void showCode(String html){

            // Replaces the current page with the HTML that was sent.
            post(() -> loadData(html, "text/html", "utf-8"));
        }

        // 元素值
        @JavascriptInterface
        public void elementValue(int runid, String value){
            // Bad indexes and a missing array are ignored. Each valid value updates its slot, and
            // the whole array is sent to the tools listener again.
            if (nHelper.nDebugObjCode == null || runid < 0 || runid >= nHelper.nDebugObjCode.length){
                return;
            }
            nHelper.nDebugObjCode[runid] = value;
            debugListener.value(nHelper.nDebugObjCode);
        }

        @JavascriptInterface
        public void win_log(String v){
            M.log("log obj",v);
        }

        /**
         * mb 核心向引擎进行反馈
         * mjs: 标识用于识别
         * @param v 反馈内容
         */
        @JavascriptInterface
        public void m_putend(String v){
            // Only trimmed messages of five or more characters that start with "mjs:" reach the
            // helper, with the prefix removed. For example, "mjs:ok" passes "ok", while "mjs:"
            // alone has four characters and is dropped.
            if (J.empty(v)){return;}
            v = v.trim();
            if (v.length()<5){return;}
            if (v.substring(0,4).equals("mjs:")){
                nHelper.ev_putJsEnd(v.substring(4));
            }
        }


        @JavascriptInterface
        public void clearSelectText(){
        }

        // 5.输出
        @JavascriptInterface
        public void tmapi_log(String v){
            // Script output is shown with the page URL on the UI thread.
            post(() -> Out.out(0,"油猴插件输出",v,"输出URL："+getUrl()));
        }

        // 打开url
        @JavascriptInterface
        public void openUrl(String v){

            // Loading goes through the app's MFn on its handler, not through this view.
            MyApp.handler.post(()->{
                MFn.loadUrl(v,false);
            });
        }

        /**
         * 允许选择模式
         */
        @JavascriptInterface
        public void allowSelectTextMode(boolean status){
            // The long-click listener is removed so the simulated touch at the last recorded point
            // (dX, dY) does not open the long-press handling. After 2500 ms it is put back, and
            // copytext.js is injected followed by a clearSelectText() call.
            MyApp.getAty().runOnUiThread(()->{
                // 先释放页面上的 onLongClick 回调
                setOnLongClickListener(null);
                // 接着模拟一次用户触摸
                new Thread(new TouchEventRunnable((int) nHelper.dX, (int) nHelper.dY,true)).start();
                // 本次模拟后紧记着把 onLongClick 回调添加上去
                getHandler().postDelayed(()->{
                    setOnLongClickListener(nHelper.getLongClickListener());
                    // 添加选择文本的方法
                    String JsCode = CnFile.getAssets2String(getContext(),"js/copytext.js");
                    JsCode += " ; clearSelectText();";

                    nHelper.loadJs_post(JsCode);

                },2500);

            });
        }

        /**
         * 某些行为统计
         * @param width
         * @param height
         */
        @JavascriptInterface
        public void eqad(int width, int height){
            // 记录
            nHelper.nAdSize++;
        }

        /**
         * Writes the message to the verbose log only.
         */
        @JavascriptInterface
        public void tag(String msg){
            Log.v("LOG"," tag = "+msg);
        }

        @JavascriptInterface
        public void longTextCallBack(final int id, final String value){
            // Runs on the UI thread; the current action is released before the long-click choice
            // for this id is carried out.
            App.getCtx().runOnUiThread(()->{

                nHelper.releaseAction();

                nHelper.longClickFun(id,value);
            });
        }

        @JavascriptInterface
        public void getCutPostionElementCode(final String ElementCode){

            App.getCtx().runOnUiThread(()->{
            });

        }
    }

    /**
     * Each method passes the event to the view's matching super_ method, giving the SDK kernel's
     * events the default handling; super_onOverScrolled is overridden below, so over-scroll from
     * this path also updates beTop. invalidate does nothing.
     */
    class CallbackClient implements WebViewCallbackClient {

        @Override
        public boolean onTouchEvent(MotionEvent arg0, View arg1) {
            return super_onTouchEvent(arg0);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public boolean overScrollBy(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, boolean arg8, View arg9) {
            return super_overScrollBy(arg0, arg1, arg2, arg3,arg4,arg5,arg6,arg7,arg8);
        }

        @Override
        public void invalidate() {
        }

        @Override
        public void computeScroll(View arg0) {
            super_computeScroll();
        }

        @Override
        public void onOverScrolled(int arg0, int arg1, boolean arg2, boolean arg3, View arg4) {
            super_onOverScrolled(arg0, arg1, arg2, arg3);
        }

        @Override
        public void onScrollChanged(int arg0, int arg1, int arg2, int arg3, View arg4) {
            super_onScrollChanged(arg0, arg1, arg2, arg3);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent arg0, View arg1) {
            return super_dispatchTouchEvent(arg0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent arg0, View arg1) {
            return super_onInterceptTouchEvent(arg0);
        }
    }

    /**
     * Field initializers run before the constructor body, so this client and the extension below
     * both exist by the time inin attaches them.
     */
    private CallbackClient mCallbackClient = new CallbackClient();

    /**
     * The touch and scroll methods forward to mCallbackClient; the other methods handle response
     * headers, the autoplay prompt and view-source.
     */
    private IX5WebViewClientExtension mWebViewClientExtension = new ProxyWebViewClientExtension(){

        // 这里处理原生态 WebView 的回调
        @Override
        public boolean onTouchEvent(MotionEvent arg0, View arg1) {
            // 调用 基础 WebViewClient 的 回调
            return mCallbackClient.onTouchEvent(arg0, arg1);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent arg0, View arg1) {
            return mCallbackClient.onInterceptTouchEvent(arg0, arg1);
        }
        @Override
        public void invalidate() {
        }
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev, View arg1) {
            return mCallbackClient.dispatchTouchEvent(ev, arg1);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View resolvedTarget) {
            return mCallbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, resolvedTarget);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View unuse) {
            mCallbackClient.onScrollChanged(l, t, oldl, oldt, unuse);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View unuse) {
            mCallbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, unuse);
        }

        @Override
        public void computeScroll(View unuse) {
            mCallbackClient.computeScroll(unuse);
        }

        @Override
        public void onResponseReceived(WebResourceRequest request,
                                       WebResourceResponse response, int nStatusCode) {
            super.onResponseReceived(request, response, nStatusCode);

            if (request != null) {
                Map<String, String> map = request.getRequestHeaders();
                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                    }
                }
            }
            if (response != null) {
                Map<String, String> map = response.getResponseHeaders();
                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();

                    }
                }
            }
        }

        @Override
        public boolean notifyAutoAudioPlay(String url, final JsResult result) {

            // Returning true means the answer comes later from the dialog: OK confirms playback,
            // while Cancel or dismissing the dialog cancels it. ctx must already have been set by
            // inin.
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("提示");
            builder.setMessage("音乐自动播放提示!");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            builder.show();
            return true;
        }

        @Override
        public void onReceivedViewSource(String s) {
        }
    };

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean top) {
        // beTop is true only when the vertical scroll is clamped at position 0. A horizontal clamp
        // means the page hit its side edge, so the ViewPager is allowed to intercept again and
        // take the swipe.
        beTop = top && scrollY == 0;
        if (clampedX){
            ViewParent parentView = getParentView(this);
            if (parentView!=null){
                parentView.requestDisallowInterceptTouchEvent(false);
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, top);
    }

    @Override
    public void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        // Same rule as onOverScrolled above, for over-scroll that arrives through the kernel's
        // callback client.
        if (clampedY){
            if (scrollY==0){
                beTop = true;
            }else {
                beTop = false;
            }
        }else {
            beTop = false;
        }

        if (clampedX){
            ViewParent parentView = getParentView(this);
            if (parentView!=null){
                parentView.requestDisallowInterceptTouchEvent(false);
            }
        }
        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
