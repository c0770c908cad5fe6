/*
 * Hosts one browser page on the Tencent X5 WebView. It applies a per-page config item to the web
 * settings and reports page lifecycle (start, load start, load complete) to a WebHelper. A WebMx
 * object is exposed to page JavaScript so scripts can call back into the view. Touch and scroll
 * hooks from the X5 extension go through CallbackClient into the view's super_ methods, where
 * scroll state drives the parent-interception listener and the top-of-page callback. Long presses
 * build a context menu from the hit-test type. inin must run before loading, since loadUrl and
 * loadDataWithBaseURL do nothing while nHelper is null; kill releases the helper and clients and
 * destroys the view.
 */
package cn.nr19.mbrowser.view.main.pageview.web.xweb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.webkit.JavascriptInterface;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.utils.Manager;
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

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewCallbackClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XWebView extends WebView implements MWeb {

    /**
     * Created once by the first inin call and set back to null by kill. The null-guarded accessors
     * below return fixed fallbacks while it is null.
     */
    private WebHelper nHelper;
    /**
     * One-shot receiver for getHtml. Only one request can be pending, and htmlCallback clears it
     * after the first delivery.
     */
    private TextListener nHtmlCallbackListener;
    /**
     * Holds the most recent text-selection action mode so closeActionMode can finish it when the
     * page reports a long-text action.
     */
    private ActionMode mActionMode;
    public OnElementSelectCallbackListener nElementSelectCallbackListener;
    /**
     * Receives whether the parent may take over the current gesture. While it is null, the touch
     * listener returns at once, so nDownX, nDownY and isScroll are not updated.
     */
    private OnBooleanEvent nRequestDisallowInterceptTouchEvent;
    private XWebViewClient mMWebViewClient;
    private XWebViewChromeClient mWebViewChromeClient;

    /**
     * Raw pixel coordinates of the last ACTION_DOWN. They position the long-press menu and, after
     * dip conversion, locate the element picked in inspection mode.
     */
    public float nDownX;
    public float nDownY;
    /**
     * Becomes true when a move strays more than 10 px on either axis from the down point, or on
     * any over-scroll. It is reset only on the next ACTION_DOWN.
     */
    private boolean isScroll;

    @Override
    public void getHelper(OnWebHelper helper) {
        // Runs the callback only when a helper exists. Otherwise the request is silently dropped.
        if(nHelper != null) helper.call(nHelper);
    }

    public XWebView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs from the constructor after the field initializers, so mCallbackClient and
     * mWebViewClientExtension already exist when they are installed at the end.
     */
    private void init(){
        setOverScrollMode(OVER_SCROLL_NEVER);

        // The same bridge class is registered under four global names, each as its own instance.
        // All of them act on this view's shared state.
        addJavascriptInterface(new WebMx(),"mbrowser");
        addJavascriptInterface(new WebMx(),"mx_browser_obj");
        addJavascriptInterface(new WebMx(),"webmx");
        addJavascriptInterface(new WebMx(),"via");
        clearCache(false);
        clearHistory();
        setOnLongClickListener(getLongClickListener());
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength)->{
            getHelper(helper -> {
                // Reaching nHelper directly is only valid because getHelper invokes this lambda
                // only when nHelper is non-null.
                nHelper.download(url,userAgent,contentDisposition,mimetype,contentLength);
            });
        });
        ininOnTouchListener();
        super.setWebViewCallbackClient(mCallbackClient);
        // The extension hook is installed only when X5 returns an extension object. Without one,
        // touch and scroll events take the plain WebView path.
        if (super.getX5WebViewExtension() != null) {
            super.getX5WebViewExtension().setWebViewClientExtension(mWebViewClientExtension);
        }

    }
    @Override
    public void inin(WebEvent event) {
        mWebViewChromeClient = new XWebViewChromeClient(getContext(),this);
        setWebChromeClient(mWebViewChromeClient);
        mMWebViewClient = new XWebViewClient(getContext(),this);
        setWebViewClient(mMWebViewClient);
        if(nHelper == null) this.nHelper = new WebHelper(getContext(),this,event);
        mMWebViewClient.inin(event);
        mWebViewChromeClient.inin(event);
    }
    @Override
    public boolean newUrl(String url, Object data) {
        // Returns false until inin has created the helper.
        if (nHelper == null) return false;
        return nHelper.onNewUrl(url,data);
    }

    @Override
    public void ininConfig(WebConfigItem item) {
        // The helper receives the config before the settings are applied, and only if it exists.
        getHelper(helper -> {
            helper.onConfig(item);
        });
        WebSettings settings = getSettings();
        settings.setUserAgentString(UaUtils.getUa(item.ua));
        // The layer type changes only when the global flag is on; otherwise it is left as it was.
        if (AppConfig.enableHardwareAccelerated) setLayerType(LAYER_TYPE_HARDWARE, null);

        settings.setJavaScriptEnabled(item.enableJavascript);
        settings.setAllowContentAccess(true);

        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //缩放
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件。
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        //其他细节操作
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局

        setHorizontalScrollBarEnabled(false);//水平滚动条
        settings.setGeolocationEnabled(true); //允许访问位置信息
        settings.setNeedInitialFocus(true); //当webview调用requestFocus时为webview设置节点
        settings.setAllowUniversalAccessFromFileURLs(false); //是否允许通过file URL加载的Js代码读取其他的本地文件
        settings.setAllowFileAccessFromFileURLs(false); //是否允许通过file URL加载的Javascript读取本地文件
        settings.setStandardFontFamily("sans-serif");
        settings.setDefaultFixedFontSize(16);
        settings.setDefaultFontSize(16);
        settings.setMinimumFontSize(10);

        settings.setTextZoom(AppConfig.webTextSize);//文字尺寸

        settings.setDefaultTextEncodingName("utf-8");
        settings.setSaveFormData(!item.enableNoRecord ? !item.enableSaveFormData:false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // Geolocation data and the app cache share one folder under the app's cache directory.
        String cachePath = getContext().getCacheDir().getAbsolutePath() + "/webcache";
        settings.setGeolocationDatabasePath(cachePath);
        settings.setAppCachePath(cachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // enableLoadCache takes precedence over enableNoRecord. For example, with both true the
        // mode is LOAD_CACHE_ELSE_NETWORK, and LOAD_NO_CACHE applies only when enableLoadCache is
        // false.
        if (item.enableLoadCache) settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        else if (item.enableNoRecord) settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        else settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBlockNetworkImage(item.enableNoPic);

        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        instance.setAcceptCookie(true);
        // Third-party cookies are configured per view only on Lollipop and later; older versions
        // keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            instance.setAcceptThirdPartyCookies(this, item.enableThirdCookie);
        }

        setScrollbarFadingEnabled(false);

    }

    @Override
    public void loadUrl(String nUrl) {
        // Nothing loads before inin. Storing the URL and calling onStart before super.loadUrl
        // gives the helper the new target before any client callback for it arrives.
        if(nHelper == null) return;
        nHelper.nUrl = nUrl;
        onStart();

        super.loadUrl(nUrl);

    }
    @Override
    public void loadDataWithBaseURL(String nUrl,String data, String mimeType,
                                    String encoding, String historyUrl) {
        if(nHelper == null) return;
        nHelper.nUrl = nUrl;
        onStart();

        super.loadDataWithBaseURL(nUrl,data,mimeType,encoding,historyUrl);
    }
    @Override
    public void evaluateJavascript(String js){
        // WebView calls must happen on the UI thread, so calls from other threads are posted
        // there. The script result is discarded because no callback is passed.
        if (Fun.isMainThread()) {
            super.evaluateJavascript(js,null);
        } else {
            App.uiThread(() -> {
                super.evaluateJavascript(js,null);
            });

        }
    }

    /**
     * Each X5 touch and scroll hook is handed to mCallbackClient, which calls the matching super_
     * method of this view. This is how overrides such as super_onOverScrolled see X5 events.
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
        public void onReceivedViewSource(String s) { }
        @Override
        public void computeScroll(View view) {
            mCallbackClient.computeScroll(view);

        }
        @Override
        public void invalidate() {

        }
        // Returning true tells X5 the prompt is handled here. The positive button confirms
        // playback, while the neutral button and cancelling the dialog both cancel it, so the
        // JsResult is always settled.
        @Override
        public boolean notifyAutoAudioPlay(String url, final JsResult result) {
            // X5 提示或者弹框用户是否可以自动播放
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage("音乐自动播放提示!");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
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
        public void onResponseReceived(WebResourceRequest request, WebResourceResponse response, int statusCode) {
            super.onResponseReceived(request, response, statusCode);
            if (request != null) {
                Map<String, String> shs = request.getRequestHeaders();
                if (shs != null) {
                    for (Map.Entry<String, String> entry : shs.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                    }
                }
            }
            if (response != null) {
                Map<String, String> shs = response.getResponseHeaders();
                if (shs != null) {
                    for (Map.Entry<String, String> entry : shs.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                    }
                }
            }

        }
    };

    /**
     * Initialized as a field so it exists before init passes it to setWebViewCallbackClient.
     */
    private CallbackClient mCallbackClient = new CallbackClient();
    /**
     * Bridges each X5 callback to this view's super_ method, ignoring the view argument. The
     * super_ methods run the base WebView behaviour, and some are overridden below to add side
     * effects.
     */
    class CallbackClient implements WebViewCallbackClient {

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, View view) {
            return XWebView.this.super_onTouchEvent(motionEvent);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
            return XWebView.this.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public void computeScroll(View view) {
            XWebView.this.super_computeScroll();
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            XWebView.this.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            XWebView.this.super_onScrollChanged(l, t, oldl, oldt );
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, View view) {
            return XWebView.this.super_dispatchTouchEvent(motionEvent);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
            return XWebView.this.super_onInterceptTouchEvent(motionEvent);
        }
        @Override
        public void invalidate() {

        }

    }
    /**
     * Dereferences nHelper without a check. reload, goBack and goForward call it, so they require
     * inin first.
     */
    public void onStart() {
        nHelper.onStart();
        clearCache(false);
    }
    /**
     * Header colour sampling is posted to the UI thread because it draws the view.
     */
    public void onLoadStart() {
        nHelper.onLoadStart();
        App.uiThread(this::getHeadColor);
    }

    public void onLoadComplete() {
        nHelper.onLoadComplete();
        App.uiThread(this::getHeadColor);
        if(nHelper.nConfig.enableLM) App.echo("LIU MANG");
    }

    /**
     * Draws the view into a window-sized RGB_565 bitmap and samples one pixel near the top-left
     * for the status bar (index 0) and one near the bottom-left for the navigation bar (index 1).
     * For a 1080x2000 view, it samples (3,6) and (2,1950).
     */
    protected void getHeadColor() {
        try{
            // Skips the costly draw when neither bar follows the page colour.
            if(!AppConfig.stateBarColorFollow && !AppConfig.navBarColorFollow) return;
            Bitmap b= Bitmap.createBitmap( App.getWinInfo().width, App.getWinInfo().height, Bitmap.Config.RGB_565);

            Canvas c = new Canvas(b);
            //不可见状态下绘图不会刷新，强制布局位置
            int w = getWidth();
            int h = getHeight();
            // A zero-sized view has not been laid out yet, so there is nothing to sample.
            if( h == 0 || w == 0) return;
            layout(getLeft(), getTop(), getLeft() + w, getTop() + h);

            Drawable bg = getBackground();
            if (bg != null) {
                bg.draw(c);
            }
            draw(c);

            if (AppConfig.stateBarColorFollow) {
                int x = w > 3 ? 3 : 0;
                int y = h <= 6 ? 0 : 6;
                int color = b.getPixel(x, y);
                // -1 is Color.WHITE, so pure white is never reported as a bar colour.
                if(color != -1) {
                    App.uiThread(()->{
                        getCallbackListener(event -> {
                            event.colorChanged(0,color);
                        });
                    });

                }
            }
            if (AppConfig.navBarColorFollow) {
                int x = w > 3 ? 2 : 0;
                int y = h > 50 ? h - 50 : h;
                int color = b.getPixel(x, y);
                if(color != -1) {
                    App.uiThread(()->{
                        getCallbackListener(event -> {
                            event.colorChanged(1,color);
                        });
                    });
                }
            }

        }catch (Exception e) {

        }
    }
    @Override
    public String getUa(){
        return getSettings().getUserAgentString();
    }
    @Override
    public void setUa(String text){
        getSettings().setUserAgentString(UaUtils.getUa(text));
        // Reloads so the new user agent is sent with the page request.
        reload();
    }
    @Override
    public String getScriptMd5() {
        // Returns an empty string before inin or after kill.
        if(nHelper != null) return nHelper.getScriptMd5;
        else return "";
    }
    /**
     * The listener runs only when both the helper and its callback listener exist.
     */
    public void getCallbackListener(OnGetCallbackListener listener) {
        if(nHelper != null) {
            if(nHelper.nCallbackListener != null) listener.getCallback(nHelper.nCallbackListener);
        }
    }
    public void setNoPicMode(boolean is) {
        if(nHelper == null) return;
        // Stores the flag in the helper's config so it stays in step with the settings, then
        // reloads to refetch or drop images.
        nHelper.nConfig.enableNoPic = is;
        getSettings().setBlockNetworkImage(is);
        reload();
    }
    public boolean isStop() {
        // Reports stopped when there is no helper.
        return  nHelper != null ? nHelper.stopLoading : true;
    }
    public boolean enableNoPicMode() {
        // Reports no-picture mode as on when there is no helper.
        return nHelper == null ? true : nHelper.nConfig.enableNoPic;
    }
    @Override
    public boolean isElementDebugState() {
        return nHelper != null ? nHelper.isElementDebuging : false;
    }

    /**
     * 进入元素审查模式
     */
    @Override
    public boolean ininElementDebugMode() {
        if(nHelper == null) return false;
        if(!nHelper.isLoadDebugJs) {
            App.echo("未加载调试文件");
            return false;
        }
        nHelper.isElementDebuging = true;
        getCallbackListener(event -> event.openElementDebugMode(true));

        int x = Fun.px2dip(getContext(),(int)nDownX);
        int y = Fun.px2dip(getContext(),(int)nDownY);

        evaluateJavascript("mbrowserElementDebugStart(true)",null);
        evaluateJavascript("mbrowser_element_select(document.elementFromPoint("+x+","+y+"))",null);
        // This is true here, since the flag was set above and the helper was checked.
        return isElementDebugState();
    }
    @Override
    public void closeElementDebugMode() {
        // Turns off the Java-side flag before telling the page script to stop inspection.
        nHelper.isElementDebuging = false;
        evaluateJavascript("mbrowserElementDebugStart(false)");
    }
    public cn.nr19.mbrowser.utils.State getState() {
        // Requires a helper. The touch listener calls it on every ACTION_DOWN when a slide
        // listener is set.
        return nHelper.nState;
    }
    @Override
    public void setElementSelectCallbackListener(OnElementSelectCallbackListener l) {
        this.nElementSelectCallbackListener = l;
    }

    private boolean isEnableDefaultLongMenu(){
        // Uses the system long-press behaviour when there is no helper.
        return nHelper == null ? true : nHelper.nConfig.enableDefaultLongMenu;
    }

    /**
     * Returning true consumes the long press and suppresses the system selection menu; returning
     * false leaves the default WebView behaviour. The custom menu is skipped during inspection and
     * when the config asks for the default menu.
     */
    protected OnLongClickListener getLongClickListener() {
        return v -> {
            if(isElementDebugState()) {
                return true;
            }
            if(isEnableDefaultLongMenu()) {
                return false;
            }

            // requestFocusNodeHref fills this message asynchronously. The handler copies its url,
            // src and title into the nLck fields, which the menu actions read after the user picks
            // an item.
            Message mMessage = new Message();
            mMessage.setTarget(new Handler( msg -> {
                nLckUrl = mMessage.getData().getString("url");
                nLckSrc = mMessage.getData().getString("src");
                nLckTitle = mMessage.getData().getString("title");
                return false;
            }));
            requestFocusNodeHref(mMessage);

            // The hit-test result is kept so startActionMode can adapt later selection menus to
            // the same target type.
            nHitTestResult = getHitTestResult();
            switch (nHitTestResult.getType()) {
                case WebView.HitTestResult.UNKNOWN_TYPE:
                    showMenu("自由复制","审查元素");
                    return true;
                case WebView.HitTestResult.EDIT_TEXT_TYPE:
                    // Returning false lets editable fields keep their normal long-press behaviour.
                    // Unlisted types fall through the default case to the same result.
                    return false ;
                case HitTestResult.IMAGE_TYPE:
                    //图片
                    showMenu("查看图片","保存图片","复制图片链接","标记广告","审查元素");
                    break;
                case HitTestResult.SRC_ANCHOR_TYPE:
                    //超链接
                    showMenu("新窗口打开","自由复制","复制链接","审查元素");
                    break;
                case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    //图
                    showMenu("新窗口打开","复制链接","查看图片","保存图片","复制图片链接","审查元素","标记广告");
                    break;
                default:
                    return false;
            }
            return true;
        };//end build OnLongClickListener


    }
    protected String nLckUrl;
    protected String nLckSrc;
    protected String nLckTitle;
    protected HitTestResult nHitTestResult;
    /**
     * Empty labels are dropped. Actions are dispatched by label text, so each label must match a
     * case below exactly.
     */
    public void showMenu(String ... menus) {
        List<IListItem> list = new ArrayList<>();
        for (String menu : menus) {
            if (!J.empty(menu)) list.add(new IListItem(menu));
        }
        // Opens the menu at the last down point, raised by 50 dip.
        DiaTools.redio_mini(getContext(), nDownX, nDownY - (Fun.dip2px(getContext()
        , 50)), list, p -> {

            switch (list.get(p).name){
                case "新窗口打开":
                    Manager.load_web(nLckUrl,true);
                    break;
                case "保存图片":
                    // Saving requires a valid image URL and uses the current user agent for the
                    // download.
                    if (!UUrl.isUrl(nLckSrc)) {
                        App.echo("图片链接有误");
                        break;
                    }
                    String ua = getSettings().getUserAgentString();
                    WebUtils.download(getContext(),nLckSrc,ua,UUrl.getFileName(nLckSrc),null,0L);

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
                case "自由复制":
                    // Injects the asset script and starts selection in the page. The page then
                    // calls allowSelectTextMode to drive the native selection.
                    evaluateJavascript(UFile.getAssets2String(getContext(),"js/copytext.js")+"startSelectText();",null);
                    clearFocus();
                    break;

                case "审查元素":
                    // Inspecting an element and marking an ad both enter inspection mode. Ad
                    // marking only adds a hint on how to create the blocking rule.
                    getCallbackListener(event -> event.openElementDebugMode(false));
                    ininElementDebugMode();
                    break;

                case "标记广告":
                    getCallbackListener(event -> event.openElementDebugMode(false));
                    ininElementDebugMode();
                    App.echo( "确认位置后，点击\"AD\"即可生成拦截规则！");
                    break;
            }

        });
    }
    private void closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {

        mActionMode = super.startActionMode(callback);

        // The action mode is adapted only when the custom menu is active and a long press has
        // recorded a hit-test result.
        if(isEnableDefaultLongMenu() || nHitTestResult == null) return mActionMode;
        else return  WebUtils.resolveActionMode(this,mActionMode , nHitTestResult.getType());


    }
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // With no recorded hit test, the base mode is returned without being stored in
        // mActionMode.
        if(nHitTestResult == null) return super.startActionMode(callback, type);
        mActionMode = super.startActionMode(callback, type);
        if(isEnableDefaultLongMenu()) return mActionMode;
        else return  WebUtils.resolveActionMode(this,mActionMode , nHitTestResult.getType());
    }


    @Override
    public void super_onScrollChanged(int l, int t, int oldl, int oldt ) {

        super.onScrollChanged(l,t,oldl,oldt);
        // Logs the scroll offsets along with whether the page can still scroll down and left.
        App.log("onSCROLLcHANGE",l,t,oldl,oldt,canScrollVertically(1),canScrollHorizontally(-1));
    }

    @Override
    public void setOnTouchSlideStateListener(OnBooleanEvent l) {
        this.nRequestDisallowInterceptTouchEvent = l;
    }

    /**
     * The listener returns false except for an inspection tap, so the WebView still receives all
     * other events. A down event tells the slide listener true only when the page state is
     * complete.
     */
    public void ininOnTouchListener(){

        super.setOnTouchListener((v, event)->{
            if (nRequestDisallowInterceptTouchEvent == null)
                return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getState() == cn.nr19.mbrowser.utils.State.complete ) {
                    nRequestDisallowInterceptTouchEvent.end(true);
                } else {
                    nRequestDisallowInterceptTouchEvent.end(false);
                }
                nDownX = event.getX();
                nDownY = event.getY();
                isScroll = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // In inspection mode, a tap that did not become a scroll selects the element under
                // the down point. It is consumed so the page does not also see the tap.
                if(isElementDebugState() && !isScroll) {//审查元素模式
                    evaluateJavascript("mbrowser_element_select(document.elementFromPoint("+ Fun.px2dip(getContext(),(int)nDownX)+","+Fun.px2dip(getContext(),(int)nDownY)+"))",null);
                    return true;
                }

            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if(isScroll) return false;
                // For example, a down at (100,100) followed by a move to (112,103) gives dx = 12 >
                // 10, so isScroll becomes true. The early return above then keeps it true until
                // the next down.
                if (Math.abs(event.getX() - nDownX) > 10 || Math.abs(event.getY() - nDownY) > 10) {
                    isScroll = true;
                } else {
                    isScroll = false;
                }
            }
            return false;
        });

    }
    @Override
    public void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        // Over-scrolling counts as a scroll, so an ACTION_UP that follows will not select an
        // element.
        isScroll = true;
        App.log("onVerScrolled",clampedY,scrollY);
        // Being clamped vertically at scrollY 0 means the page is at its top, which raises
        // scrollToTop; any other over-scroll reports scroll(0,0).
        if(clampedY && scrollY == 0) {
            getCallbackListener(event -> event.scrollToTop());
        }else{
            getCallbackListener(event -> event.scroll(0,0));
        }

        // A horizontal clamp tells the slide listener false, and any other over-scroll tells it
        // true.
        if(nRequestDisallowInterceptTouchEvent != null) nRequestDisallowInterceptTouchEvent.end(!clampedX);

        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);

    }

    /**
     * Walks up the ancestors and returns the first ViewPager. It returns null when a parent is
     * missing or is not a View, which is the top of the hierarchy.
     */
    private ViewParent getParentView(View v){
        ViewParent mViewParent =  v.getParent();
        if (mViewParent == null) {
            return null;
        }else if (mViewParent instanceof ViewPager) {
            return mViewParent;
        }else if (mViewParent instanceof View) {
            return getParentView((View) mViewParent);
        } else {
            // 到顶了
            return null;
        }
    }

    //---------------resource load-----------------//
    @Override
    public void setResAddListener(OnResAddListener listener) {
        if(nHelper == null) return;
        nHelper.setResAddListener(listener);
    }

    @Override
    public List<WebResItem> getResList() {
        // Before inin or after kill, returns a new empty list instead of the helper's list.
        if(nHelper == null) return new ArrayList<>();
        else return nHelper.nResList;
    }
    @Override
    public List<WebAdblockItem> getAdblockList() {
        if(nHelper == null) return new ArrayList<>();
        else return nHelper.getAdblockList();
    }

    public boolean isIntercept(String nUrl) {
        // With no helper, every resource URL is reported as intercepted.
        if(nHelper == null) return true;
        else return nHelper.onLoadRes(nUrl);
    }

    /**
     * Pauses first, then releases the helper and both clients, then destroys the view. After this,
     * the null-guarded methods return their fallbacks, and loading does nothing.
     */
    @Override
    public void kill() {
        super.onPause();
        if(nHelper != null) {
            nHelper.onKill();
            nHelper = null;
        }
        if(mWebViewChromeClient != null) {
            mWebViewChromeClient.kill();
            mWebViewChromeClient = null;
        }
        if(mMWebViewClient != null) {
           mMWebViewClient.kill();
            mMWebViewClient = null;
        }

        nHtmlCallbackListener = null;
        removeAllViews();
        destroy();
    }

    @Override
    public void onResume() {
        // Clears the helper's stopped flag before resuming.
        getHelper(helper -> helper.stopLoading = false);
        super.onResume();
        super.resumeTimers();

    }

    @Override
    public void onPause() {
        // pauseTimers and resumeTimers act on every WebView in the process, not only this one.
        super.pauseTimers();
        super.onPause();

    }

    @Override
    public void reload() {
        // Like loadUrl, resets helper state before loading again. It needs a helper, since onStart
        // is not guarded.
        onStart();
        super.reload();
    }

    @Override
    public void getHtml(TextListener listener) {
        // The page answers through the mbrowser bridge, which reaches htmlCallback. Only the html
        // element's innerHTML is returned, so the outer html tag is missing. A second call before
        // the answer replaces the first listener.
        nHtmlCallbackListener = listener;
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
        return this;
    }


    public final class WebMx {

        @JavascriptInterface
        public void addon(String text) {
            App.run(activity -> Manager.load("m:script?via=" + text));
        }

        @JavascriptInterface
        public String xmlhttprequest(long type, String url, String method, String body, String headers, String extra) {
            return WebUtils.xmlhttprequest(type, url, method, body, headers, extra);
        }

        @JavascriptInterface
        public void install(int type, String code) {
            WebUtils.install(type, code);
        }
        @JavascriptInterface
        public void callll(String text) {
            App.log("testcall",text);
        }
        @JavascriptInterface
        public void copyCode(String code) {
            WebUtils.install(0, code);
        }
        /**
         * "tmapi" marks that API as loaded and pushes the app's scripts on a worker thread.
         * "debug" meets the precondition of ininElementDebugMode. Other names are ignored.
         */
        @JavascriptInterface
        public void putScriptCallback(String name) {
            if(nHelper == null) return;
            if(name.equals("tmapi")) {
                nHelper.isLoadTmapi = true;
                App.thread(() -> {
                    nHelper.putAppScript();
                });
            } else if(name.equals("debug")) {
                nHelper.isLoadDebugJs = true;
            }
        }
        @JavascriptInterface
        public void openUrl(String url){
            App.uiThread(()->{
                Manager.load(url);
            });
        }

        public int getInstalledAddonID() {
            return 0;
        }

        @JavascriptInterface
        public void tmapi_log(String text) {
            App.log("tmapi",text);
        }

        @JavascriptInterface
        public void win_log(String text) {
            App.log("win_log",text);
        }

        @JavascriptInterface
        public void mbrowser_element_select_value_callback(int type,String value){
            if(nElementSelectCallbackListener != null) nElementSelectCallbackListener.select(type,value);
        }
        /**
         * Removes the long-click listener so the synthetic touch does not reopen the custom menu.
         * After 50 ms it runs TouchEventRunnable at the last down point on a new thread, and 1000
         * ms later restores the listener and clears the page's selection.
         */
        @JavascriptInterface
        public void allowSelectTextMode(boolean is){
            if(is) {
                XWebView.this.setOnLongClickListener(null);
                getHandler().postDelayed(()->{
                    new Thread(new TouchEventRunnable((int)nDownX,(int)nDownY, true)).start();
                    getHandler().postDelayed(()->{
                        XWebView.this.setOnLongClickListener(getLongClickListener());
                        evaluateJavascript("clearSelectText()");
                    },1000);

                },50);

            }
        }
        @JavascriptInterface
        public void longTextCallBack(int type,String value) {
            // Finishes the current selection action mode on the UI thread before running the
            // chosen text action.
            App.uiThread(()->{
                XWebView.this.closeActionMode();
                WebUtils.longClickFun(type,value);
            });
        }

        /**
         * Merges the reported state into the helper's state. Each report that leaves the state at
         * start or complete fires the matching lifecycle callback again.
         */
        @JavascriptInterface
        public void loadStateChange(String state){
            if (J.empty(state)) return;
            nHelper.nState = WebUtils.stateChange(state, nHelper.nState);
            if (nHelper.nState == cn.nr19.mbrowser.utils.State.start) {
                onLoadStart();
            } else if( nHelper.nState == cn.nr19.mbrowser.utils.State.complete) {
                onLoadComplete();
            }
        }
        @JavascriptInterface
        public void adCodeGet(String code) {
            // The ad element code is handed to the helper on a background thread.
            App.thread2(()->{
                nHelper.onCodeCallback(code);
            });

        }


        @JavascriptInterface
        public void htmlCallback(String html){
            // Delivers at most once per getHtml call, because the listener is cleared after use.
            if(nHtmlCallbackListener != null) nHtmlCallbackListener.text(html);
            nHtmlCallbackListener = null;
        }

        @JavascriptInterface
        public void playvideo(String url, String title) {
            // A title is required. An empty url falls back to the current page URL, which is read
            // on the UI thread inside the posted task.
            if (J.empty(title)) return;
            App.uiThread(() -> Manager.load_video(J.empty(url) ? XWebView.this.getUrl() : url, title));
        }

        /**
         * Joins every recorded resource URL containing the given text, each followed by a newline.
         * For example, with a.m3u8 and b.js recorded and "m3u8" passed, it returns "a.m3u8\n". It
         * returns "" when nothing matches and null without a helper or list.
         */
        @JavascriptInterface
        public String getweblogs(String title) {
            if(nHelper == null) return null;
            List<WebResItem> list = nHelper.nResList;
            if (list == null) return null;
            String s = "";
            for(int i = 0; i < list.size();i++){
                if(list.get(i).url.contains(title)) s += list.get(i).url + "\n";
            }
            return s;
        }
        /**
         * Returns the first recorded resource URL containing the text, or null.
         */
        @JavascriptInterface
        public String getweblog(String title) {
            if(nHelper == null) return null;
            List<WebResItem> list = nHelper.nResList;
            if (list == null) return null;
            for(int i = 0; i < list.size();i++){
                if(list.get(i).url.contains(title)) return list.get(i).url;
            }
            return null;
        }

        @JavascriptInterface
        public void eqad(int leftPadding, int topPadding) {
        }

    }
}
