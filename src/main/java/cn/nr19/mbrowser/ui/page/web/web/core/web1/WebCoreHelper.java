/*
 * Adapts the platform WebView (MWebView) to the shared WebHelper contract: fixed defaults,
 * per-page config, UA and no-image switches, script execution and a custom long-press menu.
 * ininSettings applies fixed defaults, and ininConfig then applies the per-page flags held in the
 * base class (nNoRecordMode, nNoPic, nUa, nCanJsWindow and others). The long-click listener stores
 * the pressed link, image and title in the nLck* fields and picks a menu from the hit-test type.
 * showMenu acts on those fields, and intoDebugMode and getCutPositionElementCode locate a DOM
 * element from the base-class coordinates dX and dY.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.web1;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.m.cn.CnFile;
import cn.m.cn.Fun;
import cn.m.cn.DensityUtils;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.page.web.web.core.WebUtils;
import cn.nr19.mbrowser.ui.page.web.web.core.c.WebHelper;
import cn.nr19.mbrowser.ui.page.web.web.core.web2.X5WebView;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

public class WebCoreHelper extends WebHelper {

    /**
     * The wrapped view; every setting in this class is read and written through its getSettings().
     */
    private MWebView web;

    public WebCoreHelper(MWebView web) {
        // The base constructor needs a MainActivity, so a view created with any other context
        // fails here with ClassCastException.
        super((MainActivity) web.getContext());
        this.web = web;
    }

    @Override
    public View getWebView() {
        return web;
    }

    @Override
    public void setUa(String ua) {
        web.getSettings().setUserAgentString(ua);
    }

    @Override
    public String getUa() {
        return web.getSettings().getUserAgentString();
    }

    @Override
    public void setNopicMode(boolean nNoPic) {
        this.nNoPic = nNoPic;
        // The flag is stored as well as applied, so a later ininConfig call applies the same value
        // again.
        web.getSettings().setBlockNetworkImage(this.nNoPic);
    }

    @Override
    public void ininConfig(String param) {
        // An empty param returns before anything is applied, so the view keeps whatever
        // ininSettings set.
        if(J.empty(param)) {
            return;
        }

        WebSettings webSettings = web.getSettings();

        /**********************************  参数  *****************************************/
        if(param.equals("local")) {
            // "local" allows script popups and forces nNoRecordMode to true; nothing here resets
            // that field, and this branch leaves the autoplay setting untouched.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            nNoRecordMode = true;
        }else {
            webSettings.setJavaScriptCanOpenWindowsAutomatically(nCanJsWindow);
            webSettings.setMediaPlaybackRequiresUserGesture(!nAutoPlayVideo);
        }
        /**********************************  自设置  ****************************************/
        /*- 缓存 -*/
        webSettings.setAppCacheEnabled(!nNoRecordMode);
        // In no-record mode the app cache (line above), databases, saved passwords and form data
        // are all switched off.
        webSettings.setDatabaseEnabled(!nNoRecordMode);
        webSettings.setSavePassword(!nNoRecordMode);
        webSettings.setSaveFormData(!nNoRecordMode);

        if(!nNoRecordMode) {
            // The path is only set when recording; the cache and the geolocation database share
            // the "webcache" folder under the app cache dir.
            String cacheDirPath = web.getContext().getCacheDir().getAbsolutePath() + "/webcache";
            webSettings.setAppCachePath(cacheDirPath);
            webSettings.setGeolocationDatabasePath(cacheDirPath);
        }

        //是否屏蔽图片
        setNopicMode(nNoPic);

        //设置 UA
        if(!J.empty(nUa)) {
            // The UA is only overridden when nUa is non-empty; otherwise the current one stays.
            setUa(nUa);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies are always accepted; the third-party switch is only applied from API 21, where
        // the method exists.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(web,nAcceptThirdPartyCookies);
        }
    }

    @Override
    public void evaluateJavascript(String js) {
        // Prefixes "javascript:" unless the script is at least 15 characters and already starts
        // with it; the length test runs first, so substring(0,11) can't go out of range. For
        // example, "alert(1)" becomes "javascript:alert(1)", and any script under 15 characters
        // gets the prefix.
        if(js.length()<15||!js.substring(0,11).equals("javascript:")) {
            js = "javascript:"+js;
        }
        web.evaluateJavascript(js, null);
    }

    @Override
    public void load(String u) {
        web.loadUrl(u);
    }

    @Override
    public void loadJs_post(String js) {
        // post() queues loadJs on the view's message queue instead of running it now.
        web.post(() -> loadJs(js));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void ininSettings() {

        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // From API 19 the layout algorithm is TEXT_AUTOSIZING, below that NORMAL; either branch
        // replaces the SINGLE_COLUMN set just above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // A percentage relative to a 1280-px-wide layout, using integer division: a width of 1080
        // gives 1080*100/1280 = 84, so pages start at 84%.
        int scale = MyApp.winInfo.width * 100 / 1280;
        web.setInitialScale(scale);

        webSettings.setGeolocationEnabled(true);
        webSettings.setNeedInitialFocus(true); //当webview调用requestFocus时为webview设置节点
        // File access is on above, but scripts from file URLs still can't reach other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // 允许混合内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    public void reload() {
        web.reload();
    }

    /**********************
     *
     * 长按设置
     *
     ***********************/
    @Override
    public View.OnLongClickListener getLongClickListener() {
        return view -> {

            //使用默认的系统长按事件
            if(nUseSystemDefaultLongClickEvent) {
                // Returning false hands the press back to the system.
                return false;
            }

            // requestFocusNodeHref fills this Message's bundle with url, src and title and
            // delivers it to the Handler, which copies them into the nLck* fields; those fields
            // are only read later, when a menu item is picked.
            Message msg = new Message();
            msg.setTarget(new Handler(msg1 -> {
                nLckUrl = msg.getData().getString("url");
                nLckSrc = msg.getData().getString("src");
                nLckTitle = msg.getData().getString("title");
                return false;
            }));
            web.requestFocusNodeHref(msg);
            WebView.HitTestResult result = web.getHitTestResult();
            int type = result.getType();
            // Reset on every press; only the EDIT_TEXT_TYPE case sets it back to true.
            isTextEditType = false;
            
            // With element debugging off these are null, and showMenu drops empty names, so those
            // entries vanish from the menu.
            String m7 = nEnableElementDebug?"审查元素":null;
            String m8 = nEnableElementDebug?"标记广告":null;
            
            switch (type){
                case WebView.HitTestResult.UNKNOWN_TYPE:// 纯文本
                    showMenu(result,"自由复制", m7);
                    return true;

                case WebView.HitTestResult.IMAGE_TYPE:
                    showMenu(result,"查看图片","保存图片", "复制图片链接",m8, m7);
                    return true;

                case WebView.HitTestResult.SRC_ANCHOR_TYPE: // 超链接
                    showMenu(result,"新窗口打开","自由复制", "复制链接", m7);
                    return true;

                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    showMenu(result,"新窗口打开","复制链接", "查看图片", "保存图片", "复制图片链接",m7, m8);
                    return true;

                case WebView.HitTestResult.EDIT_TEXT_TYPE:
                    // Returns false so the system's own text-field handling runs.
                    isTextEditType = true;
                    return false;

                default:
                    return false;
            }
        };
    }

    /**
     * Builds the list from the non-empty names and opens it 50 dp above dY. The callback switches
     * on the chosen item's name rather than its position, so items can be reordered or dropped
     * safely.
     */
    public void showMenu(WebView.HitTestResult result,String ... items) {
        
        List<ItemList> listItem = new ArrayList<>();

        for(String s:items) {
            if(!J.empty(s)) {
                listItem.add(new ItemList(s));
            }
        }
        DiaTools.redio_mini(ctx, dX, dY - DensityUtils.dip2px(ctx, 50), listItem, i -> {
                switch (listItem.get(i).name) {
                    case "自由复制":
                        // Injects the copytext.js asset and calls startSelectText() in the page,
                        // then drops the view's focus.
                        loadJs(CnFile.getAssets2String(ctx,"js/copytext.js")+"startSelectText();");
                        web.clearFocus();
                        break;
                    case "复制链接":
                        Fun.system_copy(ctx,nLckUrl);
                        M.echo("复制成功！");
                        break;
                    case "查看图片":
                        MFn.loadUrl(nLckSrc,false);
                        break;
                    case "复制图片链接":
                        Fun.system_copy(App.getCtx(),nLckSrc);
                        M.echo("复制成功！");
                        break;
                    case "保存图片":
                        // An empty image URL stops the download with a message.
                        if(J.empty(nLckSrc)) {
                            M.echo("图片链接有误");
                            return;
                        }
                        String useragent = "";
                        // getWebView() returns web, an MWebView, so the first branch supplies the
                        // UA; the file name is taken from the image URL.
                        if (getWebView() instanceof MWebView) {
                            WebSettings webSettings = ((MWebView) getWebView()).getSettings();
                            useragent = webSettings.getUserAgentString();
                        } else if (getWebView() instanceof X5WebView) {
                            useragent = ((X5WebView) getWebView()).getSettings().getUserAgentString();
                        }
                        
                        WebUtils.Download(ctx, nLckSrc,
                                useragent,
                                UUrl.getFileName(nLckSrc),
                                null, 0);
                        break;
                    case "标记广告":
                        // After entering debug mode, the hint appears only if
                        // web.nHelper.nIsDebugIng is set, a flag read through the view rather than
                        // from this helper.
                        intoDebugMode();
                        
                        if(web.nHelper.nIsDebugIng) {
                            M.echo("确认位置后，点击\"AD\"即可生成拦截规则！");
                        }
                        
                        break;
                    case "审查元素":
                        intoDebugMode();
                        break;
                    case "新窗口打开":
                        MFn.loadUrl(nLckUrl,true);
                        break;
                }
            });
    }
    
    /*
    进入审查元素状态，并选中长按位置的元素.
     */
    public void intoDebugMode()
    {
        // Only a warning; debug mode is entered anyway.
        if(!web.nHelper.isLoadMJsComplete) {
            M.echo("网页可能未加载完毕叭");
        }
        web.setDebugState(true);
        web.nEvent.进入元素检索模式(true);
        // Touch positions are in pixels, so they are converted to dp for elementFromPoint; the
        // vertical value first subtracts the view's top offset UView.getY(web). For example, dY
        // 900 with the view at 200 gives 700 px before conversion.
        evaluateJavascript("bug_debug_select(document.elementFromPoint(" + DensityUtils.px2dip(ctx, (int) dX) + "," + DensityUtils.px2dip(ctx, (int) dY - UView.getY(web)) + "))");
    }

    //获取长按位置的元素源码.
    public void getCutPositionElementCode(){
        // The script already starts with "javascript:" and is longer than 15 characters, so
        // evaluateJavascript leaves it unchanged; the page passes the element's outerHTML to
        // window.webmx.getCutPostionElementCode, and if no element is found, .outerHTML fails in
        // the page and nothing is sent.
        evaluateJavascript("javascript:" +
                "window.webmx.getCutPostionElementCode(document.elementFromPoint(" + DensityUtils.px2dip(ctx, (int) dX) + "," + DensityUtils.px2dip(ctx, (int) dY - UView.getY(web)) + ").outerHTML)");
    }
}
