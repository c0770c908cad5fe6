/*
 * Does the same job as the platform-view helper for the Tencent X5 WebView (com.tencent.smtt.sdk),
 * with the same settings, config, script and long-press flow. evaluateJavascript passes scripts
 * through unchanged, and ininSettings leaves out the API-dependent layout, mixed-content and
 * file-URL settings. The long-press listener first asks the page for the pressed element's source,
 * then always offers the inspect and mark-ad entries. showMenu hands the names array straight to
 * the dialog and dispatches by index into it; intoDebugMode reads this helper's own
 * isLoadMJsComplete and nIsDebugIng.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.web2;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.m.cn.CnFile;
import cn.m.cn.Fun;
import cn.m.cn.DensityUtils;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.ui.page.web.web.core.WebUtils;
import cn.nr19.mbrowser.ui.page.web.web.core.c.WebHelper;
import cn.nr19.mbrowser.ui.page.web.web.core.web1.MWebView;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5CoreHelper extends WebHelper {

    private X5WebView web;

    public X5CoreHelper(X5WebView web) {
        // A view whose context is not a MainActivity throws ClassCastException here.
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
        // Kept in the field so the next ininConfig call applies it again.
        this.nNoPic = nNoPic;
        web.getSettings().setBlockNetworkImage(this.nNoPic);
    }

    @Override
    public void ininConfig(String param) {
        // An empty param leaves the ininSettings defaults untouched.
        if(J.empty(param)) {
            return;
        }

        WebSettings webSettings = web.getSettings();

        /**********************************  参数  *****************************************/
        if(param.equals("local")) {
            // "local" allows script popups and permanently sets nNoRecordMode for this helper.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            nNoRecordMode = true;
        }else {
            webSettings.setJavaScriptCanOpenWindowsAutomatically(nCanJsWindow);
            webSettings.setMediaPlaybackRequiresUserGesture(!nAutoPlayVideo);
        }
        /**********************************  自设置  ****************************************/
        /*- 缓存 -*/
        webSettings.setAppCacheEnabled(!nNoRecordMode);
        // All four storage features follow nNoRecordMode, as does the app cache line above.
        webSettings.setDatabaseEnabled(!nNoRecordMode);
        webSettings.setSavePassword(!nNoRecordMode);
        webSettings.setSaveFormData(!nNoRecordMode);

        if(!nNoRecordMode) {
            // The cache and the geolocation database share one folder, set only when recording.
            String cacheDirPath = web.getContext().getCacheDir().getAbsolutePath() + "/webcache";
            webSettings.setAppCachePath(cacheDirPath);
            webSettings.setGeolocationDatabasePath(cacheDirPath);
        }


        //是否屏蔽图片
        setNopicMode(nNoPic);

        //设置 UA
        if(!J.empty(nUa)) {
            setUa(nUa);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies are always accepted; the third-party setting applies only from API 21.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            cookieManager.setAcceptThirdPartyCookies(web,nAcceptThirdPartyCookies);
    }

    @Override
    public void evaluateJavascript(String js) {
        // No "javascript:" prefix is added: getCutPositionElementCode writes its own, while
        // intoDebugMode passes a bare call.
        web.evaluateJavascript(js, null);
    }


    @Override
    public void load(String u) {
        web.loadUrl(u);
    }

    @Override
    public void loadJs_post(String js) {
        // Defers loadJs to the view's message queue.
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


        // 100 × screen width / 1280, integer division; a 720-px width gives 56%.
        int scale = MyApp.winInfo.width * 100 / 1280;
        web.setInitialScale(scale);

        webSettings.setGeolocationEnabled(true);
        webSettings.setNeedInitialFocus(true); //当webview调用requestFocus时为webview设置节点
    }

    @Override
    public View.OnLongClickListener getLongClickListener() {
        // Returns the same listener instance on every call.
        return longClickListener;
    }

    public View.OnLongClickListener longClickListener = view -> {

        //使用默认的系统长按事件
        if(nUseSystemDefaultLongClickEvent) {
            return false;
        }

        // Asks the page for the pressed element's source before the menu opens.
        getCutPositionElementCode();



        // The Handler copies url, src and title from the Message bundle into nLck*, for use when a
        // menu item is picked.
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

        // Unlike the platform-view helper, these entries are always present.
        String m7 = "审查元素";
        String m8 = "标记广告";
        isTextEditType = false;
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
                isTextEditType = true;
                // Returning false leaves text-field presses to the system.
                return false;

            default:
                return false;
        }
    };

    public void showMenu(WebView.HitTestResult result,String... names) {
        // The dialog gets names unfiltered, so index i maps directly into the array; every name
        // must be non-null, or the switch would throw.
        DiaTools.redio_mini(ctx, dX, dY -DensityUtils.dip2px(ctx,50), i -> {
            switch (names[i]) {
                case "自由复制":
                    // Runs the copytext.js asset, then startSelectText(), and clears focus.
                    loadJs(CnFile.getAssets2String(ctx,"js/copytext.js")+"startSelectText();");
                    web.clearFocus();
                    break;
                case "复制链接":
                    // Copies the link without a confirmation toast.
                    Fun.system_copy(ctx,nLckUrl);
                    break;
                case "查看图片":
                    MFn.loadUrl(nLckSrc,false);
                    break;
                case "复制图片链接":
                    Fun.system_copy(App.getCtx(),nLckSrc);
                    M.echo("复制成功！");
                    break;
                case "保存图片":
                    // An empty image URL aborts the save.
                    if(J.empty(nLckSrc)) {
                        M.echo("URL有误");
                        return;
                    }
                    //下载

                    String useragent = "";
                    // getWebView() returns web, an X5WebView, so the second branch supplies the
                    // UA.
                    if (getWebView() instanceof MWebView) {
                        useragent = ((MWebView) getWebView()).getSettings().getUserAgentString();
                    } else if (getWebView() instanceof X5WebView) {
                        WebSettings webSettings = ((X5WebView) getWebView()).getSettings();
                        useragent = webSettings.getUserAgentString();
                    }


                    WebUtils.Download(ctx, nLckSrc,
                            useragent,
                            UUrl.getFileName(nLckSrc),
                            null, 0);

                    break;
                case "标记广告":
                    intoDebugMode();
                    // Checks this helper's own debug flag once intoDebugMode has run.
                    if(nIsDebugIng) {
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
        }, names);
    }

    //进入调试模式.
    public void intoDebugMode()
    {
        // Warns only; continues regardless.
        if(!isLoadMJsComplete) {
            M.echo("网页可能未加载完毕叭");
        }
        web.setDebugState(true);
        web.nEvent.进入元素检索模式(true);
        // Converts px to dp after subtracting the view's top offset; the string has no
        // "javascript:" prefix because this class's evaluateJavascript adds none.
        evaluateJavascript("bug_debug_select(document.elementFromPoint(" + DensityUtils.px2dip(ctx, (int) dX) + "," + DensityUtils.px2dip(ctx, (int) dY - UView.getY(web)) + "))");
    }

    //获取鼠标位置的元素源码.
    public void getCutPositionElementCode(){
        // Sends the outerHTML of the element at dX, dY to the page's webmx interface.
        evaluateJavascript("javascript:" +
                "window.webmx.getCutPostionElementCode(document.elementFromPoint(" + DensityUtils.px2dip(ctx, (int) dX) + "," + DensityUtils.px2dip(ctx, (int) dY - UView.getY(web)) + ").outerHTML)");
    }

    @Override
    public void reload() {
        web.reload();
    }
}
