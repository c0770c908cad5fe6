/*
 * Intercepts a web view's resource requests and injects bundled scripts and user plugins for each
 * page load. ev_loadStart resets the per-page flags and trims the resource record. A js, css or
 * png request seen in getLocalResFile while isLoadResStart is false posts ev_loadFinish, which
 * starts a CnTimer. On each count the timer re-injects the pending asset script until ev_putJsEnd
 * reports it done, then calls loadComplete once. Plugins start through ininPlugin: their require
 * scripts are fetched on worker threads and evaluated one at a time on the view, each callback
 * re-entering ininPlugin until the plugin file itself runs.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.c;

import android.view.View;

import cn.m.cn.CnTimer;
import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.abp.AdRuleItem;
import cn.nr19.mbrowser.fun.net.nex.NetUtils;
import cn.nr19.mbrowser.ui.page.web.web.core.web1.MWebView;
import cn.nr19.mbrowser.ui.page.web.web.core.web2.X5WebView;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginItem;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginRunType;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.Objects;

/**
 * 用拦截webview的加载资源
 */
public abstract class WebHelperRes extends WebInfo {

    /**
     * Non-null while the injection timer exists; ininMJs returns early when it is set, so at most
     * one timer runs, and the timer callback clears it after completion.
     */
    protected CnTimer nPutMjsTimer;

    /**
     * A no-op here, so asset scripts and GM_addResource calls have no effect unless a subclass
     * overrides it.
     */
    public void evaluateJavascript(String js){}
    public void loadJs_post(String js){}
    /**
     * Returns the matching rule for a request URL, or null; a non-null result makes
     * getLocalResFile answer "ad" and increments nAdSize.
     */
    public abstract AdRuleItem eqResAd(String url);

    public void ev_loadStart(){
        isLoadFinish = false;
        isLoadMJsComplete = false;
        isLoadYhApiJsComplete = false;
        isLoadResStart = false;
        isLoadComplete = false;
        nAdSize = 0;
        // Removes from index 0 until one entry is left, so only the last-added record survives;
        // e.g. 5 records lead to 4 removals, and an empty list is left as is.
        while (nResRecord.size()>1){
            nResRecord.remove(0);
        }
    }

    /**
     * 网页加载完成事件
     */
    public void ev_loadFinish(){
        isLoadFinish = true;
        // ininMJs ignores this call while a timer already exists, so repeated load-finish events
        // do not stack timers.
        ininMJs();
    }

    /**
     * Called from the worker thread in addResRecord, not from the UI thread.
     */
    private OnResAddListener nResChangeListener;

    protected void loadComplete(){
        // Reached once per load, because the timer checks isLoadComplete before calling it.
        ininPlugin(PluginRunType.end);
    }

    /**
     *  资源处理
     */
    public void ev_ininResEnd(String url){
       // The key is taken from the URL using the pluginSignTop marker and compared with each
       // plugin's md5.
       String key = UText.Right2(url,pluginSignTop);
       if(!J.empty(key)){
           for(PluginItem i:nPluginList){
               if(Objects.equals(i.md5,key)){
                   for(PluginItem.RequireData requireData:i.require){
                       int jzlen = requireData.url.length();
                       // The request must be strictly longer than the require URL and start with
                       // it; e.g. a require URL of 10 characters matches a 30-character request
                       // whose first 10 equal it, but an exactly equal request does not.
                       if(url.length()> jzlen){
                           if(url.substring(0,jzlen).equals(requireData.url)){
                               requireData.run = true;
                               // Marking the require as run and calling ininPlugin again moves the
                               // plugin on to its next pending require or its own file; break
                               // stops at the first matching require.
                               ininPlugin(i);
                               break;
                           }
                       }
                   }
                   // Stops after the first plugin with this md5, whether or not any require
                   // matched.
                   return;
               }
           }
       }
    }

    /**
     * 注入js完成的事件
     */
    public void ev_putJsEnd(String key){
        // "tmapi" and "js" set the two flags that the ininMJs timer waits on, in that order.
        if(key.equals("tmapi")){
            isLoadYhApiJsComplete = true;
        }else if(key.equals("js")){
            isLoadMJsComplete = true;
        }else {
            // Keys starting "rq-" and longer than 30 characters report a finished require script;
            // the trailing piece from UText.Right(key,"##") must be 32 characters and equal
            // Fun.getMD5 of one require URL.
            if(key.length()>30&&key.substring(0,3).equals("rq-")){
                String rightMd5 = UText.Right(key,"##");
                if(rightMd5.length() != 32){
                    return;
                }
                for(PluginItem item:nPluginList){
                    if(item.md5.equals(UText.Center(key,3,"##"))){
                        for(PluginItem.RequireData required:item.require){
                            if(Fun.getMD5(required.url).equals(rightMd5)){
                                required.run = true;
                                ininPlugin(item);
                            M.log("rq-run end",item.name,required.url);
                                // Returning here skips the isRun loop below, so a require key
                                // never marks a plugin itself as run.
                                return;
                            }
                        }
                    }
                }
            }
            // Any other key is treated as a plugin md5, and every plugin with that md5 is marked
            // run, duplicates included.
            for(PluginItem i:nPluginList){
                if(i.md5.equals(key)){
                    i.isRun = true;
                }
            }
        }
    }

    /**
     * 载入要运行的js
     */
    public void ininMJs(){
        if(nPutMjsTimer!=null){
            return;
        }
        // The timer needs the view's context, so getWebView must return a view by the time the
        // page finishes loading.
        nPutMjsTimer = new CnTimer().inin(getWebView().getContext());
        nPutMjsTimer.setOnListener(new CnTimer.OnListener() {
            @Override
            public void count(int i) {
                // tmapi.js is injected first, and codedebug.js only after tmapi is confirmed; each
                // count re-injects the pending script until ev_putJsEnd sets its flag.
                if(!isLoadYhApiJsComplete){
                    addAssetsFile("js/tmapi.js");
                }else if(!isLoadMJsComplete){
                    addAssetsFile("js/codedebug.js");
                }else{
                    //all res load complete
                    if(!isLoadComplete){
                        loadComplete();
                    }
                    isLoadComplete = true;
                    if(nPutMjsTimer != null){
                        nPutMjsTimer.stop();
                    }
                    // Clearing the field lets a later ev_loadFinish start a new timer for the next
                    // page.
                    nPutMjsTimer = null;
                }
            }

            @Override
            public void finish() {

            }
        });

        nPutMjsTimer.start(100);
    }

    public void ininPlugin(PluginRunType type){
        // No plugin starts before the "js" asset is confirmed. Then already-run plugins are
        // skipped, and plugins whose run_at equals type start; type end also starts every plugin
        // whose run_at is not PluginRunType.s.
        if(!isLoadMJsComplete){
            return;
        }
        for(PluginItem plugin:nPluginList){
            if(plugin.isRun){
                //已启动
            }else if(type == plugin.run_at){
                startIninPlugin(plugin);
            }else if(type == PluginRunType.end&&plugin.run_at != PluginRunType.s){
                //all res load complete
                startIninPlugin(plugin);
            }else{
                //wait
            }
        }
    }

    public void startIninPlugin(PluginItem plugin){
        if (plugin.resource != null) {
            // Each resource is sent as a GM_addResource call with key and value in single-quoted
            // literals, the value first passed through UText.zy. This repeats on every call for a
            // plugin that has not yet run.
            for (String key : plugin.resource.keySet()) {
                evaluateJavascript("GM_addResource('" + key + "','" + UText.zy(plugin.resource.get(key),"'") + "')");
            }
        }
        if(!plugin.isRun){
            ininPlugin(plugin);
        }
    }

    /**
     * 初始化插件，先逐个运行尚未运行的依赖资源，最后运行插件本身
     */
    private void ininPlugin(PluginItem plugin){
        // Runs on a new thread so that the cache lookup and file read stay off the caller;
        // evaluation is posted back to the view.
        new Thread(()->{
            final View webView = getWebView();
            if(plugin.require != null){
                for(PluginItem.RequireData requireData:plugin.require){
                    // Requires without a URL, or already run, are skipped.
                    if(J.empty(requireData.url)||requireData.run){
                        continue;
                    }
                    String codes = NetUtils.getCache(requireData.url);
                    if(J.empty(codes)){
                        // When J.empty(codes) holds, the thread ends and neither this require nor
                        // the plugin file is evaluated.
                        return;
                    }else{
                        //切换到当前webview的页面线程中去运行一次可能很长的js代码
                        final String jsCodes = codes;
                        // After evaluation the callback marks the require and calls ininPlugin
                        // again, which starts a fresh thread for the next require, so requires run
                        // one per pass in list order.
                        webView.post(()->{
                            if(webView instanceof MWebView){
                                ((MWebView) webView).evaluateJavascript(jsCodes,(p)->{
                                    requireData.run = true;
                                    ininPlugin(plugin);
                                });
                            }else if(webView instanceof X5WebView){
                                ((X5WebView) webView).evaluateJavascript(jsCodes,(p)->{
                                    requireData.run = true;
                                    ininPlugin(plugin);
                                });
                            }
                        });
                        // Returning keeps a single require in flight; the plugin file waits until
                        // the chain finishes.
                        return;
                    }
                }
            }

            //npost,非需要初始信息请求，则直接运行，但仍在子线程中去读取文件
            final String jsCodes = UFile.getFile2String(plugin.filepath);
            // A null file leaves isRun false, so a later ininPlugin(type) tries the plugin again.
            if(jsCodes!=null){
                webView.post(()->{
                    if(webView instanceof MWebView){
                        ((MWebView) webView).evaluateJavascript(jsCodes,(p)->{
                            // isRun is set only in the callback, so a call to ininPlugin(type)
                            // before evaluation ends can start the plugin a second time.
                            plugin.isRun = true;
                        });
                    }else if(webView instanceof X5WebView){
                        ((X5WebView) webView).evaluateJavascript(jsCodes,(p)->{
                            plugin.isRun = true;
                        });
                    }
                });
            }

        }).start();
    }

    private void addAssetsFile(String path){
        // Reads the asset text on every timer count that still needs it, then hands it to
        // evaluateJavascript.
        evaluateJavascript(
                UFile.getAssets2String(getWebView().getContext(),path)
        );
    }

    /**
     * Returns null to load the request normally, "ad" to block it, or a string prefixed "as:" or
     * "pl:" for the special URL forms below.
     */
    public String getLocalResFile(String url){
        if(J.empty(url)) return null;

        long time = System.currentTimeMillis();
        String ext = UUrl.getFileExt(url);

        // In no-picture mode, image extensions get "ad" before any other check and are not
        // recorded.
        if(nNoPic && UUrl.isImage后缀(ext))
            return "ad";
        // URLs under this fixed prefix yield "as:" plus the path= value; a path with a ".."
        // segment yields null.
        String prot = "https://qq.com/mbrowser/loacal/javascript/";
        if(url.length()> prot.length()) {
            if (url.substring(0, prot.length()).equals(prot)) {
                String path = UText.Right(url, "path=");
                if (leavesBaseDir(path)) {
                    return null;
                }
                return "as:" + path;
            }
        }
        // A fixed 23-character prefix yields "pl:" plus the piece between "com/ss" and ".js".
        if(UText.Left(url,23).equals("https://testttt.qq.com/")){
            return "pl:"+UText.Center(url,"com/ss",".js");
        }
        String doman = UUrl.getHost(url);
        if(doman.contains("google")||doman.contains("gstatic.com")){
            String[] gooles = {
                    "translate.google.cn",
                    "translate.google.com",
                    "translate.googleapis.com",
                    "www.google.com",
                    "www.gstatic.com",
            };
            // Only exact matches of the listed hosts map to an asset under "google/", with the
            // query removed before the path is taken.
            for(String i:gooles){
                if(i.equals(doman)){
                    String left = "google/"+i+UText.Right(url.contains("?")?UText.Left(url,"?"):url,i);
                    if(leavesBaseDir(left)){
                        return null;
                    }
                    return "as:"+left;
                }
            }
        }

        if(!J.empty(ext)){
            switch (ext){
                case "jquery.min.js":
                case "jquery.js":{
                     // These jquery file names get the bundled jquery copy and are neither checked
                     // against ad rules nor recorded.
                     return "as:js/jquery-3.4.1.min.js";
                }
            }
            if (!isLoadResStart) {
                if (ext.equals("js") || ext.equals("css") || ext.equals("png")) {
                    // Posted through MyApp.handler instead of called here, because ininMJs builds
                    // a timer from the view context.
                    MyApp.handler.post(() -> ev_loadFinish());
                }
            }
            ev_ininResEnd(url);
        }

        // Every request not answered earlier is checked and recorded; nAdSize counts blocks since
        // the last ev_loadStart.
        AdRuleItem adRuleItem = eqResAd(url);
        addResRecord(ext,url,adRuleItem);
        if(adRuleItem!=null){
            nAdSize++;
            return "ad";
        }
        return null;
    }

    /**
     * True when any segment equals ".." after backslashes become slashes; e.g. "js\..\x" splits
     * into js, .., x and gives true, "a..b/c" gives false, null gives false.
     */
    private static boolean leavesBaseDir(String path){
        if(path == null){
            return false;
        }
        for(String part : path.replace('\\','/').split("/")){
            if(part.equals("..")){
                return true;
            }
        }
        return false;
    }

    private void addResRecord(String ext,String url,AdRuleItem adRule){
        // On a worker thread, URLs already in nResRecord are dropped; an exception is printed and
        // that item may not be recorded.
        new Thread(()->{
            try {
                for(WebResItem resItem:nResRecord){
                    if(resItem.url.equals(url)){
                        return;
                    }
                }
                WebResItem item = new WebResItem();
                item.url = url;
                item.ext = ext;
                item.esRule = adRule;
                nResRecord.add(item);
                if(nResChangeListener!=null){
                    nResChangeListener.add(item);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }).start();
    }

    public void setOnResAddListener(OnResAddListener listener){
        nResChangeListener = listener;
    }

    /**
     * add is called once per new record; clear is never called in this class.
     */
    public interface OnResAddListener {
        void add(WebResItem url);
        void clear();
    }

}
