/*
 * Keeps the per-page state of one web view: the network resources it requests, the ad-block hits
 * among them, the element-hiding rules that matched its HTML, and which user scripts have run.
 * hasAd records each request and reports the running block count. Element-hiding rules load on a
 * background thread while the page HTML arrives through hasLoadComplete. Both sides meet under a
 * lock on this object, and whichever arrives second runs the parse. onStart resets per-load state,
 * onInin starts script and rule loading, onComplete asks the page to report its HTML, and kill
 * drops every list, most listeners and the web view.
 */
package cn.nr19.mbrowser.frame.page.webview.c;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.view.diapage.script.WebScriptUtils;
import cn.nr19.mbrowser.frame.page.webview.WebConfigItem;
import cn.nr19.mbrowser.frame.page.webview.WebUtils;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebManager {

    /**
     * Every resource passed to hasAd, blocked or not; recreated by onInin and set to null by kill.
     */
    public List<WebResItem> nResList;
    public List<AdgItem> nAdList;
    public boolean isElementDebugState;
    /**
     * Raised by hasAd once per blocked request and reset by onStart; element rules are counted
     * separately.
     */
    public int nAdSize;             // 拦截广告的总数
    /**
     * 两个值，0 调试状态，1 API 状态，值为 true 即说明已经放置
     */
    public boolean[] nAppScriptLoadState = new boolean[3];
    public long sign;
    /**
     * Time of the latest ininPluginList call; async script-list callbacks compare it to drop
     * results from an earlier load.
     */
    public long getSign;
    public boolean nPageLoadState;
    public boolean runSelectText;

    // 页面广告元素过滤加载状态
    private List<AdgItem> nElementHideRuleList;
    /**
     * Element rules that matched at least one visible element on this page, one entry per
     * selector; created by onStart, which parsing relies on.
     */
    private List<AdgItem> nElementHideRuleEqeryCompleteList;
    /**
     * HTML waiting for the rule list to arrive; whichever side runs second consumes it and sets it
     * back to null.
     */
    private String nBodyCode;
    /**
     * Length of the last HTML report, used to skip reports that barely changed.
     */
    private long nBodyLenght;

    public WebConfigItem nConfig;

    protected MWeb mWeb;

    public WebManager(MWeb web) {
        mWeb = web;
        sign = System.currentTimeMillis();
    }

    // 初始化
    public void onInin(String url, WebConfigItem item) {
        nConfig = item;
        nResList = new ArrayList<>();
        nAdList = new ArrayList<>();

        // Drops HTML held from a previous load so the rule thread won't parse stale markup.
        nBodyCode = null;
        // 启用脚本，就加载当前页面脚本
        ininPluginList(url);

        // 过滤广告
        if(item.enableAdblock) {
            new Thread(() -> {
                List<AdgItem> rules = Adg.getHideElementRule(url);
                synchronized (this) {
                    nElementHideRuleList = rules;
                    // This return leaves the thread with no rules, so later HTML reports keep
                    // being stored rather than parsed.
                    if(nElementHideRuleList == null) return;

                    // HTML already arrived before the rules did, so it is parsed here and
                    // released.
                    String code = nBodyCode;
                    if(code!=null) {
                        Element body = Jsoup.parse(code).body();
                        parserAdRuleList(body);
                        nBodyCode = null;
                    }
                }
            }).start();
        }
    }

    // 重置页面状态
    public void onStart() {
        nPageLoadState = false;
        nAppScriptLoadState = new boolean[3];
        isElementDebugState = false;
        nAdSize = 0;
        nElementHideRuleList = null;
        nElementHideRuleEqeryCompleteList = new ArrayList<>();
        nBodyCode = null;
        nBodyLenght = 0;
    }

    public void onComplete() {
        nPageLoadState = true;
        // The page hands its full html innerHTML to the JavaScript bridge method HasLoadComplete.
        mWeb.evaluateJavascript("window.webmx.HasLoadComplete(document.getElementsByTagName('html')[0].innerHTML);");
    }

    private void ininPluginList( String url ) {
        // Example: a reload at time 2000 after one at 1000 leaves getSign at 2000, so the first
        // load's callback (with _sign 1000) adds nothing.
        long _sign = getSign = System.currentTimeMillis();
        // Replaced before the async lookup, so getRunScriptList returns an empty list until the
        // callback fills it.
        nScriptList = new ArrayList<>();
        if(nConfig.enableScript) {
            WebScriptUtils.getScriptList(url,(list -> {
                List<WebScriptPutState> list2 = new ArrayList<>();
                // 生成脚本状态列表
                for(WebScriptItem item : list ) {
                    WebScriptPutState state = new WebScriptPutState();
                    state.runat = item.run_at;
                    state.sign = item.sign;
                    state.name = item.name;
                    state.runState = false;
                    list2.add(state);
                }
                // 仅在期间没有重新加载时才加入
                if(getSign == _sign) {
                    nScriptList.addAll(list2);
                }
            }));
        }
    }

    /* 脚本相关 ###################################### */
    protected List<WebScriptPutState> nScriptList;

    public List<WebScriptPutState> getRunScriptList() {
        return nScriptList;
    }
    /**
     * 脚本执行完毕，修改运行状态
     */
    public void changeScriptState( String sign, boolean run ) {
        // "tmapi" and "debug" are app scripts that set slots 1 and 0; any other sign updates the
        // first user script with that sign.
        if(J.eq(sign,"tmapi")) {
            nAppScriptLoadState[1] = true;
        } else if(J.eq(sign,"debug")) {
            nAppScriptLoadState[0] = true;
        } else {
            for ( WebScriptPutState item : nScriptList ) {
                if( J.eq(sign,item.sign)) {
                    item.runState = run;
                    break;
                }
            }
        }
    }

    public void isPutContent( String url ) {
    }

    /**
     * 页面加载结束
     */
    public void hasLoadComplete(String code) {
        long len = code.length();
        // Example: last length 5000, new report 5150 gives a difference of 150 and is ignored,
        // while 5300 is processed; on the first call a page under 200 characters is ignored too.
        if(Math.abs(len - nBodyLenght) < 200) return;

        // 第一次注入API
        if(nBodyLenght == 0) {
            nBodyLenght = len;
            App.getHandler().post(() -> {
                MWeb web = mWeb;
                if(web == null) return;
                web.putAppScript();
            });
        }

        // With ad-block off the length is only stored on the first report, so later reports are
        // compared against that first length.
        if(!nConfig.enableAdblock) return;

        nBodyLenght = len;
        // Pairs with the lock in onInin's thread so rules and HTML can't both be missed.
        synchronized (this) {
            if(nElementHideRuleList!=null) {
                // 开始解析广告标签
                Element body = Jsoup.parse(code).body();
                parserAdRuleList(body);
            } else {
                nBodyCode = code;

            }
        }
        nBodyLenght = len;
    }

    private OnResAddListener nResChangeListener;

    public void setOnResAddListener( OnResAddListener l ) {
        nResChangeListener = l;
    }

    /* 元素过滤 ###################################### */
    private void parserAdRuleList(Element body) {
        // Read once; kill may set the field to null while this runs.
        List<AdgItem> ruleList = nElementHideRuleList;
        if(ruleList!=null) {
            for (AdgItem item : ruleList) {
                try {
                    Elements els = body.select(item.et);
                    if(els.size() == 0) continue;

                    // vNum counts matches, minus one if any already carries an inline
                    // display:none!important style, since the loop stops at the first. Example:
                    // three matches with one hidden gives 2 and the rule is applied; a single
                    // hidden match gives 0 and the rule is skipped.
                    int vNum = els.size();

                    for ( Element el : els ) {
                        String style = el.attr("style");
                        if( style!=null && style.contains("display:none!important")) {
                            vNum--;
                            break;
                        }
                    }

                    if(vNum > 0) {
                        boolean has = false;
                        // The selector string is the identity, so each rule is recorded once
                        // however often it matches.
                        for (AdgItem it : nElementHideRuleEqeryCompleteList) {
                            if(item.et.equals(it.et)) {
                                has = true;break;
                            }
                        }
                        if(!has) {
                            App.log("element",nElementHideRuleEqeryCompleteList.size(),item.regO);
                            nElementHideRuleEqeryCompleteList.add(item);
                        }

                        // Sent whenever visible matches exist, even for a rule recorded earlier.
                        WebUtils.sengHideElementRule(mWeb,item);
                    }
                } catch ( Exception ignored ) {}
            }
            // Resends every recorded rule after each parse.
            sengAdRule();
        }

        // The count reported is blocked requests plus distinct matched element rules.
        if(nElementHideRuleEqeryCompleteList.size() > 0) {
            OnIntListener listener = nAdblockSizeChangeListener;
            if(listener!=null)
            listener.i(nAdSize + nElementHideRuleEqeryCompleteList.size());
        }
    }

    public void sengAdRule() {
        for ( AdgItem it : nElementHideRuleEqeryCompleteList ) {
            WebUtils.sengHideElementRule(mWeb,it);
        }
    }

    /**
     * 获取拦截记录
     */
    public List<WebAdblockItem> getAblockList() {
        // Blocked requests come first with res true and their URL, then element rules with res
        // false and no URL.
        List<WebAdblockItem> list = new ArrayList<>();
        for ( WebResItem item : nResList) {
            if(item == null || item.adgItem==null) continue;
            WebAdblockItem it = new WebAdblockItem();
            it.adg = item.adgItem;
            it.res = true;
            it.url = item.url;
            list.add(it);
        }

        if(nElementHideRuleEqeryCompleteList == null) nElementHideRuleEqeryCompleteList = new ArrayList<>();
        // Iterates a copy because parsing may append to the list from another thread.
        List<AdgItem> list2 = new ArrayList<>(nElementHideRuleEqeryCompleteList);
        for ( AdgItem item : list2 ) {
            WebAdblockItem it = new WebAdblockItem();
            it.adg = item;
            it.res = false;
            list.add(it);
        }
        return list;
    }

    protected OnIntListener nAdblockSizeChangeListener;
    public void setOnAdblockSizeListener( OnIntListener l ) {
        nAdblockSizeChangeListener = l;
    }

    /**
     * 开始解析网络资源，用于判断是否为广告资源
     * @param url url地址
     * @return 判断是否为广告
     */
    public boolean hasAd(String url, String set) {
        // Empty input is neither checked nor recorded.
        if(J.empty(url)||J.empty(set)) return false;
        AdgItem adgItem = null;
        // With ad-block off the resource is still recorded, only without a rule.
        if(nConfig.enableAdblock)
            adgItem = Adg.hasAd(url, set);

        WebResItem item = new WebResItem();
        item.url = url;
        item.ext = UUrl.getFileExt(url);

        if(adgItem != null) {
            nAdSize++;
            // 添加计数
            if(nAdblockSizeChangeListener!=null)
                nAdblockSizeChangeListener.i(nAdSize);

            item.adgItem = adgItem;
        }
        // Errors from the list or the listener are ignored; after kill nResList is null, so the
        // add throws and nothing is recorded.
        try {
            nResList.add(item);
            if(nResChangeListener != null)
                nResChangeListener.add(item);
        } catch (Exception ignored) {}


        return adgItem != null;
    }

    public void kill() {
        if(nAdList!=null) {
            nAdList = null;
        }
        if(nResList!=null){
            nResList = null;
        }

        if(nElementHideRuleEqeryCompleteList!=null) {
            nElementHideRuleEqeryCompleteList.clear();
            nElementHideRuleEqeryCompleteList = null;
        }

        if(nElementHideRuleList!=null) {
            nElementHideRuleList.clear();
            nElementHideRuleList = null;
        }
        nAppScriptLoadState = null;

        nBodyCode = null;
        nBodyLenght = 0;

        nResChangeListener = null;

        if(nScriptList!=null) {
            nScriptList.clear();
            nScriptList = null;
        }

        // hasLoadComplete's posted task checks for this null before using the web view.
        mWeb = null;
    }

    /**
     * 资源变更，每当有新的资源应用时会调用
     */
    public interface OnResAddListener {
        void add( WebResItem item );
        void clear(  );
    }
}
