/*
 * Tracks one page's load in an MWeb and reacts to its lifecycle. After onConfig, onStart resets
 * per-page flags and, with ad blocking on, loads element-hiding rules for nUrl on a background
 * thread. onLoadStart and onLoadComplete ask the page to pass its HTML to the webmx.adCodeGet
 * bridge and then inject the app scripts. HTML that arrives through onCodeCallback is matched
 * against those rules with Jsoup, onLoadRes checks each resource against ad rules and records it,
 * and onNewUrl decides whether a navigation is intercepted. Background tasks share nState,
 * nBodyCode and the rule lists, and they check for State.kill so that work stops after onKill
 * clears the references.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.State;
import cn.nr19.mbrowser.view.main.page.WebConfigItem;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class WebHelper {

    public WebConfigItem nConfig; //浏览器设置
    public String nUrl; //当前URL
    public State nState; //当前WebView 状态
    public boolean newPage = true; //是否为新页面
    public List<WebResItem> nResList; //资源列表
    private OnResAddListener nResChangeListener;
    public WebEvent nCallbackListener;

    public boolean isLoadDebugJs; //是否加载 调试脚本 元素选择器 等
    public boolean isElementDebuging; //是否开始调试 元素选择器

    public boolean isLoadTmapi; //是否已加载 tmapi 脚本

    public boolean stopLoading; //是否被禁止打开

    int size = 0;

    private Context ctx;
    private MWeb web;
    /**
     * Counts the resources matched by ad rules and is changed only in onLoadRes; reported totals
     * add the number of applied element rules to it.
     */
    private int interceptResNum;

    private List<AdgItem> nElementHideRuleList; //此网页的 元素拦截 规则列表
    /**
     * Hide rules already found in the page and sent to the web view; they are compared by
     * reference, so each rule object is applied once.
     */
    private List<AdgItem> nElementEqCompleteList; //匹配完成的 规则列表
    /**
     * Holds HTML received before the hide rules finished loading, so that onStart's rule-loading
     * task can parse it once the rules are ready.
     */
    private String nBodyCode;
    /**
     * MD5 of nUrl, used as the key for this page's script state in WebUtils; the old key's state
     * is removed before a new key is computed, and again in onKill.
     */
    public String getScriptMd5;

    public WebHelper(Context ctx , MWeb web, WebEvent callback) {
        this.ctx = ctx;
        this.web = web;
        this.nCallbackListener = callback;
    }

    public void onConfig(WebConfigItem config) {
        this.nConfig = config;
    }


    public void onStart() {

        // Each lifecycle hook does nothing until onConfig has supplied a config.
        if(nConfig == null) return;

        nState = State.ing;
        isLoadDebugJs = false;
        isLoadTmapi = false;
        nBodyCode = null;
        stopLoading = false;
        // The resource list is created on a worker thread, so nResList can still be null just
        // after onStart returns.
        App.thread(()-> {
            if(nState == State.kill) return;
            nResList = new ArrayList<>();
        });
        //初始化此网页 元素拦截 规则列表
        if(nConfig.enableAdblock) {
            App.thread2(() -> {
                try {
                    //元素隐藏 规则
                    nElementHideRuleList = Adg.eqHideElementRule(nUrl);

                    if(nElementHideRuleList == null) return;
                    if(nState == State.kill) {
                        nElementHideRuleList = null;
                        return;
                    }

                    // HTML stored by onCodeCallback while the rules were loading is parsed here
                    // instead of waiting for the next HTML callback.
                    if(nBodyCode != null) {
                        Element body = Jsoup.parse(nBodyCode).body();
                        parserElementHideRule(body);
                        nBodyCode = null;
                    }
                } catch (Exception e){}
            });
        }
    }

    public void onLoadStart() {

        if(nConfig == null) return;
        nState = State.start;
        if(nConfig.enableAdblock) {
            // Passes the innerHTML of the html element to window.webmx.adCodeGet, giving the ad
            // filter a snapshot of the page at load start.
            web.evaluateJavascript("window.webmx.adCodeGet(document.getElementsByTagName('html')[0].innerHTML);");
        }
        App.thread(() -> putAppScript());
    }

    public void onLoadComplete() {
        if(nConfig == null) return;

        nState = State.complete;

        App.thread(() -> putAppScript());
        App.uiThread(() -> {
            if(nCallbackListener == null) return;
            nCallbackListener.onPageFinished((View) web,web.getUrl());
        });
        if(nConfig.enableAdblock) {
            App.thread(() -> {
                // The HTML is sent again after the load completes, so rules can match elements
                // added during loading.
                web.evaluateJavascript("window.webmx.adCodeGet(document.getElementsByTagName('html')[0].innerHTML);");
            });
        }
    }

    public void onKill() {
        // Setting State.kill first lets pending background tasks see it and stop before they touch
        // the references cleared below.
        nState = State.kill;
        nConfig = null;
        nResChangeListener = null;
        nElementHideRuleList = null;
        nCallbackListener = null;
        nElementEqCompleteList = null;
        web = null;
        ctx = null;
        nBodyCode = null;

        WebUtils.removeScriptState(getScriptMd5);
        if(nResList!=null) {
            nResList = null;
        }
    }

    /**
     * Returns true when the resource should be blocked, and false when the config or either URL is
     * missing.
     */
    public boolean onLoadRes(String url) {

        if( nConfig == null
                || J.empty(url)
                ||J.empty(nUrl)) {
            return false;
        }

        AdgItem adgItem = null;

        if(nConfig.enableAdblock) {
            //获取域（主域名）
            if(nConfig.enableLM) {
                String d1 = UUrl.getDomainName(url);
                String d2 = UUrl.getDomainName(nUrl);
                // With enableLM on, a resource whose main domain differs from the page's is
                // blocked at once; it is neither matched against ad rules, counted nor recorded.
                if(!J.eq(d1,d2)) {
                    return true;
                }
            }

            adgItem = Adg.eqAd(url,nUrl);

            if(adgItem != null) {
                // Example: with 3 resources already counted and 2 element rules applied, this
                // match reports 4 + 2 = 6.
                interceptResNum++;
                if(nCallbackListener != null){
                    if(nElementEqCompleteList == null) {
                        nCallbackListener.onInterceptAdSizeChange(interceptResNum);
                    } else {
                        nCallbackListener.onInterceptAdSizeChange(interceptResNum+ nElementEqCompleteList.size());
                    }
                }
            }

        }

        AdgItem resItem = adgItem;
        // Recording runs on a worker thread, so the result returned does not wait for nResList to
        // be updated.
        App.thread(() -> {

            if(nState == State.kill) return;

            WebResItem item = new WebResItem();
            item.url = url;
            item.ext = UUrl.getFileExt(url);

            item.adgItem = resItem;

            nResList.add(item);

            if(nResChangeListener!=null) {
                nResChangeListener.add(item);
            }

        });

        return resItem != null;
    }

    public void setResAddListener(OnResAddListener callback) {
        nResChangeListener = callback;
    }

    public void putAppScript() {

        if(nState == State.kill) return;

        //1 加载js API
        if(!isLoadDebugJs) {
            // The bundled js/mbrowser.js asset is injected while isLoadDebugJs is false, and this
            // method does not change that flag.
            web.evaluateJavascript(UFile.getAssets2String(ctx,"js/mbrowser.js"));
        }

        if(!nConfig.enableScript) {
            return;
        }

        //注入tmapi
        if(!isLoadTmapi) {
            if(nUrl == null) return;
            if(getScriptMd5!=null) {
                WebUtils.removeScriptState(getScriptMd5);
            }
            getScriptMd5 = Fun.getMD5(nUrl);
            web.evaluateJavascript(UFile.getAssets2String(ctx,"js/tmapi.js"));
        } else {
            //注入脚本
            web.evaluateJavascript("GM_addStyle('p background-color:"+"#000000;')");
            List<WebScriptPutState> list = WebUtils.getScriptList(getScriptMd5,nUrl);
            if(list == null) return;
            // At load start scripts are injected with runAt 1, which skips those marked to run on
            // completion; in any other state runAt 0 is used.
            if(nState==State.start) {
                WebScriptPutUtils.putScript(web,1,list);
            } else {
                WebScriptPutUtils.putScript(web,0,list);
            }
        }
    }

    /**
     * Returns one entry per recorded resource that matched a rule (res true, with its URL),
     * followed by one entry per applied element rule (res false, no URL).
     */
    public List<WebAdblockItem> getAdblockList() {
        if(nResList == null) return null;
        List<WebAdblockItem> list = new ArrayList<>();
        try {
            for (WebResItem res : nResList) {
                if(res==null || res.adgItem == null) continue;
                WebAdblockItem item = new WebAdblockItem();
                item.adg = res.adgItem;
                item.res = true;
                item.url = res.url;
                list.add(item);
            }
        } catch (Exception e) {
            // If iterating the shared list throws, for example because another thread adds to it,
            // only the resource entries gathered so far are returned.
            return list;
        }

        if(nElementEqCompleteList == null) nElementEqCompleteList = new ArrayList<>();
        for (AdgItem adg : new ArrayList<>(nElementEqCompleteList)) {
            WebAdblockItem item = new WebAdblockItem();
            item.adg = adg;
            item.res = false;
            list.add(item);
        }

        return list;
    }

    public void onCodeCallback(String code) {
        // Runs on the second worker pool, and any Exception is swallowed, including one from a
        // null nConfig after onKill.
        App.thread2(() -> {
            try {
                if(nState == State.kill) return;
                if(nConfig.enableAdblock &&
                        J.empty2(code)==false) {

                    long len2 = code.length();
                    if(nBodyCode!=null) {
                        long len1 = nBodyCode.length();
                        //如果长度变动超过 200 才继续处理 否则没有必要
                        if(Math.abs((len2 - len1))<200) {
                            return ;
                        }
                    }

                    //不为空
                    if(nElementHideRuleList!=null) {
                        Element body = Jsoup.parse(code).body();
                        parserElementHideRule(body);
                        nBodyCode = null;
                    } else {
                        nBodyCode = code;
                    }

                }
            }catch (Exception e){}
        });
    }

    private void parserElementHideRule(Element body) {
        App.log("parserElementHideRule aa");
        //元素选择器 拦截
        if(nElementHideRuleList != null
                && nElementHideRuleList.size() != 0) {
            //创建 完成列表
            if(nElementEqCompleteList == null) {
                nElementEqCompleteList = new ArrayList<>();
            }

            App.log("parserElementHideRule bb" , nElementHideRuleList.size());

            boolean add = false;
            // Each rule not yet applied is tested with its et selector against the body; a match
            // sends the hide rule to the web view and records it.
            for (AdgItem adg : nElementHideRuleList) {
                boolean like = false;
                //如果已经添加到 列表
                for (AdgItem s : nElementEqCompleteList) {
                    if(s == adg) {
                        like = true;
                        break;
                    }
                }

                if(!like) {
                    if(nState == State.kill) return;
                    if (body.select(adg.et).size() > 0) {
                        //注入拦截代码 并 隐藏元素
                        WebUtils.sengHideElementRule(web , adg);
                        nElementEqCompleteList.add(adg);
                        add = true;
                    }
                }

            }

            App.log("parserElementHideRule cc" , nElementEqCompleteList.size());

            sengAdRule();

            // Outside load start the rule list is dropped, so later HTML is only stored and not
            // matched until onStart loads the rules again.
            if(nState != State.start) {
                nElementHideRuleList = null;
            }

            if(add) {
                App.thread(() -> {
                    if(nState == State.kill) return;
                    nCallbackListener.onInterceptAdSizeChange(nElementEqCompleteList.size()+ interceptResNum);
                });
            }
        }


    }
    //重新注册 所有隐藏规则
    private void sengAdRule() {
        for (AdgItem item : nElementEqCompleteList) {
            WebUtils.sengHideElementRule(web , item);
        }
    }

    public void download(String url,String content,String contentDisposition
            ,String mimeType,long contentLength) {

        if(nConfig == null) return;

        if(nConfig.enableDownload) {
            WebUtils.download(ctx,url,content,contentDisposition,mimeType,contentLength);
        }


        // Reads as (newPage && empty title) || empty URL, so an empty URL alone is enough to go
        // back and remove the page.
        if(newPage && J.empty(web.getTitle())
                || J.empty(web.getUrl())) {
            Manager.goBackAndDel();
        }
    }


    public boolean onNewUrl(String url,Object request) {

        //如果此页面被停止 则直接拦截
        if(isElementDebuging == true
                || stopLoading == true) {
            return true;
        }

        if(J.eq(url,nUrl)) {
            return false;
        }
        String type = UUrl.getType(url);
        boolean isWebUrl = type.equals("http")==true
                || type.equals("https")==true;
        // Non-web schemes never load in the view: dia and m URLs go to Manager.load, other schemes
        // open an external app only if enableThirdUrl is on, and true is returned in each case.
        if(!isWebUrl) {
            if(J.eq(type,"dia")
                    || J.eq(type,"m")) {
                //内部处理
                Manager.load(url);
            } else if(nConfig.enableThirdUrl) {
                //打开第三方 APP
                WebUtils.openThirdUrl(nUrl,url);
            }
            return true;
        }

        // The platform request type and the com.tencent.smtt request type are handled alike: a
        // redirect (API 24 and up) or a request without a user gesture (API 21 and up) loads in
        // place and becomes nUrl.
        if(request instanceof WebResourceRequest) {
            WebResourceRequest req = (WebResourceRequest) request;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && req.isRedirect()) {
                //忽略重定向
                nUrl = url;
                return false;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !req.hasGesture()){
                nUrl = url;
                return false;
            }
        }else if(request instanceof com.tencent.smtt.export.external.interfaces.WebResourceRequest) {
            com.tencent.smtt.export.external.interfaces.WebResourceRequest req = (com.tencent.smtt.export.external.interfaces.WebResourceRequest) request;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && req.isRedirect()) {
                //忽略重定向
                nUrl = url;
                return false;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !req.hasGesture()){
                nUrl = url;
                return false;
            }
        }


        // Navigations the user started go to the callback; on a new page its answer also sets
        // stopLoading, so a true result blocks later navigations.
        boolean b = nCallbackListener.startLoad((View) web,url);
        if(newPage) stopLoading = b;
        return b;
    }
}
