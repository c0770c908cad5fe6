/*
 * Hosts a browser page around one of two web view engines, chosen by `Core`: `X5WebView` for 1,
 * `MWebView` otherwise. It forwards navigation, find-in-page, screenshot and lifecycle calls to
 * whichever of `web1`/`web2` is set. `ininWeb` creates exactly one engine and takes its `nHelper`
 * as `nWebHelper`, so every helper call (config, UA, page code, resource records) targets that
 * engine. Each non-javascript `loadUrl` first rebuilds `nConfig` from global settings plus
 * per-host database overrides, then resets the page info and re-arms video collection from the nav
 * config's type 1 events. Engine callbacks arrive through `webListener` and update progress,
 * history and `nPageInfo`. The element-inspection panel and the resource-record dialog share the
 * single cached resource listener.
 */
package cn.nr19.mbrowser.ui.page.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.util.html.HtmlElementUtils;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.browser.widget.listener.TextListener;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.app.data.nav.NavEventItem;
import cn.nr19.mbrowser.app.data.nav.NavUtils;
import cn.nr19.mbrowser.fun.abp.AdsUtils;
import cn.nr19.mbrowser.fun.elweb.WebEmToolsListener;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoType;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.HostSql;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.diapage.record.RecordUtils;
import cn.nr19.mbrowser.ui.diapage.webreslist.WebResrecordDialog;
import cn.nr19.mbrowser.ui.page.core.OnChildPageEvent;
import cn.nr19.mbrowser.ui.page.core.PageInfo;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.mbrowser.ui.page.web.YstoolsView.OnYstoolsListener;
import cn.nr19.mbrowser.ui.page.web.YstoolsView.YEmView;
import cn.nr19.mbrowser.ui.page.web.web.core.WebEvent;
import cn.nr19.mbrowser.ui.page.web.web.core.c.WebHelper;
import cn.nr19.mbrowser.ui.page.web.web.core.c.WebHelperRes;
import cn.nr19.mbrowser.ui.page.web.web.core.c.WebResItem;
import cn.nr19.mbrowser.ui.page.web.web.core.web1.MWebView;
import cn.nr19.mbrowser.ui.page.web.web.core.web2.X5WebView;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * WebV2
 */
@SuppressLint("ViewConstructor")
public class EWebPage extends EWebPageImpl {

    /**
     * Last colour reported by `headColorChanged`; it is also copied into `nPageInfo.stateBarColor`
     * and returned by `getHeadColor`.
     */
    private int headColor;


    // -----------------------------------
    private String n选中的父数据,n选中数据;

    // 视频相关变量
    private List<OItem> nVideoList;
    /**
     * Reset to false by each non-javascript `loadUrl` through `ininNavEvent`; the resource
     * listener passes records to `onAddResRecord` only while it is true.
     */
    private boolean isGetWebVideo;

    // -----------------------------------

    public EWebPage(MainActivity ctx) {
        super(ctx);
    }

    @Override
    public PageInfo getPageInfo() {
        return nPageInfo;
    }

    public void inin(OnChildPageEvent l) {
        // Kept so that `onPageFinished` can report `loadEnd` and `headColorChanged` can pass the
        // colour up instead of calling `App.change`.
        mChildListene = l;
        inin();
    }

    public void inin() {
        // Must run before `inSearchTextWin`, because that method binds the find listener to the
        // `web1` or `web2` created here.
        ininWeb();

        inSearchTextWin();

        ready();

    }

    protected void ininWeb(){
        // Clears the frame so a rebuilt engine view does not stack on top of a killed one.
        mWebViewFrame.removeAllViews();
        // 当前内核为X5，但X5没有成功加载
        if(Core == 1 && !MyApp.isX5) {
            // Only warns; the X5 branch below still runs when `Core` is 1.
            M.echo("当前内核为X5，但X5没有成功加载！");
        }

        if(Core == 1){
            web2 = new X5WebView(ctx);
            // The helper comes from the created view, so later calls such as `getUa`, `getCode`
            // and `setOnResAddListener` go to the active engine.
            nWebHelper = web2.nHelper;
            web2.inin(MyApp.getAty(),webListener);
            mWebViewFrame.addView(web2);
        }else {
            web1 = new MWebView(ctx);
            nWebHelper = web1.nHelper;
            web1.inin(MyApp.getAty(),webListener);
            mWebViewFrame.addView(web1);
        }
    }

    /**
     * 重新加载，重新判断内核设置
     */
    @Override
    public void reload(){
        // Detaches and closes the resource dialog before the engine is destroyed, so no records
        // reach it from the old helper; the next `showWebResRecordDialog` builds a new one.
        if(nResDialog!=null){
            nWebHelper.setOnResAddListener(null);
            nResDialog.mDia.dismiss();
            nResDialog = null;
        }
        // Re-reads the engine choice from the activity, so a changed core setting takes effect on
        // reload.
        Core = ctx.nWebviewCore;

        // The URL is read before the views are killed and nulled, because `getUrl` asks the views
        // themselves.
        String url = getUrl();
        if(web1!=null){
            web1.clearCache(true);
            web1.kill();
        }
        if(web2!=null){
            web2.clearCache(true);
            web2.kill();
        }

        web1 = null;
        web2 = null;

        ininWeb();
        // The new engine has no find listener yet, and `loadUrl` re-applies config and nav events
        // for it.
        ininFindListener();
        loadUrl(url);

        // 传递事件
        setOnTouchListener(nTouchListener);
    }

    private void ininFindListener(){
        // Shows the engine's match counters as "ordinal/total" in the search bar, e.g. values 2
        // and 7 give "2/7".
        final TextView msg = mRoot.findViewById(R.id.searchtextTtmsg);
        if(web1!=null){
            web1.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> {
                msg.setText( activeMatchOrdinal+ "/" + numberOfMatches);
            });
        }else if(web2!=null){
            web2.setFindListener(new IX5WebViewBase.FindListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    msg.setText( activeMatchOrdinal+ "/" + numberOfMatches);
                }
            });
        }
    }





    // -----------------------------------

    /**
     * 载入URL
     * @param url     为 null 时重新加载当前页
     */
    public void loadUrl(String url){

        // 为空时重新加载当前页
        if(url==null) {nWebHelper.reload(); return;}
        // The length check keeps `substring(0,11)` from throwing on short strings; for
        // `javascript:` URLs the page info, config and nav events of the current page stay
        // untouched.
        if(url.length() >= 11&&url.substring(0,11).equals("javascript:")){
            // js 脚本不处理直接加载
        } else {
            nPageInfo.url   = url;
            nPageInfo.name  = url;
            // Dropped so completed video events of the previous page are not carried over;
            // `onAddResRecord` rebuilds it.
            nPageInfo.completeEventList = null;
            App.change(nPageInfo);

            // ---------------------------------------------------------------------
            ininConfig(url);
            // The helper is re-initialised with the freshly built config before the engine starts
            // the load.
            nWebHelper.inin(nConfig);
            // ---------------------------------------------------------------------

            ininNavEvent(url);
        }


        // 执行加载
        if(web1!=null)        web1.loadUrl(url);
        else if(web2!=null) web2.loadUrl(url);
    }

    /**
     * 初始化设置
     */
    public void ininConfig(String url){
        // Pull-to-refresh follows `canDownRefresh`, which this method reads but does not set.
        mSwipeRefresh.setEnabled(nConfig.canDownRefresh);

        // 启用js
        nConfig.enablePlugin = MSetupUtils.get(MSetupKeys.EnableWebPlugin,false);
        // 广告拦截启用
        nConfig.enableAbp = MSetupUtils.get(MSetupKeys.ad拦截启用,false);
        // 流氓启用
        nConfig.enableAdLm = MSetupUtils.get(MSetupKeys.ad流氓启用,false);
        // 启用无图模式
        nConfig.enableNoPicMode = MSetupUtils.isNoPicMode();
        // 默认ua
        nConfig.ua  = MSetupUtils.getDefaultUa();
        // 隐私加载模式
        nConfig.enableNoRecordMode = MSetupUtils.isNoTraceMode();
        // 忽略ssl安全
        nConfig.ignoreSSLSafe = MSetupUtils.get(MSetupKeys.WebViewIgnoreSSLSafe,false);
        // 是否接受第三方cookie
        nConfig.acceptThirdPartyCookies = MSetupUtils.get(MSetupKeys.WebViewAcceptThirdPartyCookies,false);

        // ====================================
        // 加载数据库中单独设置
        String host = UUrl.getWebsiteUrl(url);
        // Only the first `HostSql` row for the site is applied. A non-blank UA replaces the
        // default, and each flag can only switch a feature off or force no-picture mode. Example:
        // global plugins on and a row with `isNoJavascrit()` true gives `enablePlugin = false` for
        // this load.
        if(!J.empty(host)){
            List<HostSql> list = LitePal.where("host=?",host).find(HostSql.class);
            if(list.size()>0){
                HostSql item = list.get(0);
                if(!J.empty2(item.getUa())) nConfig.ua = item.getUa();
                if(item.isNoJavascrit()) nConfig.enablePlugin = false;
                if(item.isNoPic()) nConfig.enableNoPicMode = true;
                if(item.isNoBlockAd()) nConfig.enableAbp = false;
                if(item.isNoOpenApp()) nConfig.enableCallApp = false;
            }
        }

    }


    /**
     * 获得当前加载的URL
     */
    public String getUrl(){
        // Prefers `web1`; returns null when no engine exists, e.g. after `kill`.
        if(web1 != null) return web1.getUrl();
        else if(web2 != null)   return web2.getUrl();
        else    return null;
    }

    public String getUa(){
        return nWebHelper.getUa();
    }

    public String getTitle(){
        if(web1 != null) return web1.getTitle();
        else if(web2 != null)   return web2.getTitle();
        return null;
    }


    public void loadData(String data,String header,String charset){
        String 默认html头 = "text/html; charset=UTF-8";
        // A null header falls back to the HTML MIME type with UTF-8; `charset` is passed on
        // separately as the encoding argument.
        if(header==null) header = 默认html头;
        if(web1!=null)  web1.loadData(data,header, charset);
        else if(web2!=null) web2.loadData(data,header, charset);
    }

    public void getHtml(TextListener listener){
        nWebHelper.getCode(listener);
    }


    // ------------------------------------------------------------------------------------------------

    /**
     * 根据导航配置初始化事件
     * @param url   访问网页URL
     */
    private void ininNavEvent(String url){

        long st = System.currentTimeMillis();
        // 是否获取视频列表
        isGetWebVideo = false;
        // ====================================

        // 根据导航配置的事件判断操作
        if(ctx.nNavConfig.event!=null){
            // Every type 1 event re-creates the list and sets the flag, so several such events
            // still leave one empty list and the one cached listener.
            for(NavEventItem eitem : ctx.nNavConfig.event){
                // 操作是在视频资源列表增加项目
                if(eitem.type == 1){
                    // 初始化视频列表
                    nVideoList = new ArrayList<>();
                    isGetWebVideo = true;
                    // Registers the shared listener whose `add` forwards records to
                    // `onAddResRecord` while `isGetWebVideo` is set.
                    nWebHelper.setOnResAddListener(getResListener());
                }
            }
        }

    }


    /**
     * 事件-视频资源添加
     * @param item  添加项目
     */
    private void onAddResRecord(WebResItem item){

        // Reached only when `isGetWebVideo` is true, which is set together with creating
        // `nVideoList`, so the list is not null here.
        boolean changed = false;

        // 是否播放器支持
        boolean allow = UUrl.isVideoHz(item.ext);

        // A record with a recognised video extension is added as is. Otherwise the URL is scanned
        // for .m3u8, .mp4 and .flv, and at the first hit every URL that `getVideoUrlReg` extracts
        // is added with its own extension. Example: a record whose extension is not recognised but
        // whose URL is ".../a.mp4?t=1" matches ".mp4".
        if(!allow) for (String hz:new String[]{".m3u8",".mp4",".flv"}){
            if(item.url.contains(hz)){
                allow = true;
                for (String url:UUrl.getVideoUrlReg(item.url)){
                    nVideoList.add(new OItem(UUrl.getFileExt(url),url));
                }
                break;
            }
        }else {
            nVideoList.add(new OItem(item.ext,item.url));
        }

        // Marks each type 1 nav event as completed at most once per page, using `eqEvenetItem` as
        // the duplicate check; `App.change` fires only when an event was newly added.
        if(allow){
            if(nPageInfo.completeEventList==null){
                nPageInfo.completeEventList = new ArrayList<>();
            }
            for(NavEventItem eitem : ctx.nNavConfig.event){
                if(eitem.type == 1){
                    // 防止重复添加
                    if(!NavUtils.eqEvenetItem(nPageInfo.completeEventList,eitem)){
                        nPageInfo.completeEventList.add(eitem);
                        changed = true;
                    }
                }
            }
        }

        if(changed){
            App.change(nPageInfo);
        }

    }

    /**
     * 提取视频资源到列表中
     */
    public void showVideoList(){
        if(nVideoList ==null) return;

        IListView iListView = new IListView(getContext());
        iListView.inin(R.layout.item_i);

        // Each row carries its index plus the item's `a` and `v`, so the clicked position maps
        // straight back into `nVideoList`.
        for(int i=0;i<nVideoList.size();i++){
            iListView.add(new ItemList(i,
                    nVideoList.get(i).a,
                    nVideoList.get(i).v));
        }

        final BottomSheetDialog dia = DiaTools.newBottomSheetDialog2(getContext(),iListView);

        // The tap builds one list-type host holding every collected `v`, with the tapped index as
        // `defaultPlayItem`; tapping row 2 starts playback at the third URL of the same list.
        iListView.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // List列表
            VideoHostItem host = new VideoHostItem();
            host.videoType = VideoType.lists;
            host.urls = new ArrayList<>();
            for(OItem s : nVideoList){
                host.urls.add(s.v);
            }

            host.name = "页面视频-" + getTitle();
            host.url = getUrl();
            host.defaultPlayItem = position;
            PageUtils.load_video(host,false);

            // 关闭对话框
            dia.dismiss();
        });


    }




    // ========================================================================

    /**
     * 元素检索面板
     */
    private YEmView mEmView;
    public void ininEm(){
        mEmView = new YEmView(getContext(), new OnYstoolsListener() {
            @Override
            public void patent() {
                // The parent element is needed both to have a selection and to be in debug state;
                // otherwise only a message is shown.
                if(J.empty(n选中的父数据) || !isEmState()){
                    M.echo("请先选中元素！");
                    return;
                }
                // 调用父元素
                if(web1!=null){
                    // Asks the page-side script to move the selection up one level; the new values
                    // come back through the `value` callback.
                    web1.evaluateJavascript("javascript:bug_debug_toParent()",null);
                }else if(web2!=null){
                    web2.evaluateJavascript("javascript:bug_debug_toParent()",null);
                }
            }

            @Override
            public void select() {
                boolean select = false;
                // Toggles the engine's debug state and styles the button from the state the engine
                // returns, not from the requested one.
                if(web1!=null) { select = web1.setDebugState(!web1.getDebugState());}
                else if(web2 != null) select = web2.setDebugState(!web2.getDebugState());

                // 判断当前状态更改按钮样式
                if(select){
                    mEmView.set选中状态(true);
                }else {
                    mEmView.set选中状态(false);
                }
            }

            @Override
            public void full() {

                // Hides or shows the web frame so the panel can use the space.
                if(mWebFrame.getVisibility()==View.VISIBLE){
                    mWebFrame.setVisibility(View.GONE);
                }else {
                    mWebFrame.setVisibility(View.VISIBLE);
                }

            }

            /**
             * 通过css隐藏选中元素
             */
            @Override
            public void ad() {
                // 没有选中元素
                boolean selecting = false;
                if(web1!=null){
                    selecting = web1.getDebugState();
                }else if(web2!=null){
                    selecting = web2.getDebugState();
                }
                // Blocking needs active debug state and a parent value that parses into a
                // selector.
                if(!selecting){
                    M.echo("请先选择需要屏蔽的元素");
                    return;
                }

                if(J.empty(n选中的父数据)) return;

                String selector = HtmlElementUtils.getElementValue2(n选中的父数据);
                if(J.empty(selector)){
                    M.echo("选中元素有误，不能进行屏蔽");
                    return;
                }

                // Pre-fills a rule of the form "|" + site + "##" + selector for the user to edit;
                // a non-empty result is stored and its hide-element CSS is sent to the page at
                // once.
                TextEditor.show(TextEditor.TIPS_AD, "添加规则", "|" + UUrl.getWebsiteUrl(getUrl()) + "##" + selector, s -> {
                    if(!J.empty(s)){
                        AdsUtils.addRule(s);
                        // 更新css屏蔽
                        nWebHelper.sengHideElementCmd( AdsUtils.getHideElementRule(s),true);
                    }
                });

            }

            @Override
            public void exit() {
                exitEm();
            }

            @Override
            public String getUrl() {
                return EWebPage.this.getUrl();
            }

            @Override
            public WebHelper getHelper() {
                return nWebHelper;
            }
        });

        WebEmToolsListener  emToolsListener = new WebEmToolsListener() {
            @Override
            public void reload() {

            }

            @Override
            public void value(String[] item) {
                // The runnable checks `mEmView` again because `exitEm` may null it before the
                // posted code runs; only the second and third array entries are used.
                if(mEmView == null) return;
                n选中的父数据 = item[1];
                n选中数据 =item[2];
                // 更新面板数据-必须post
                ctx.runOnUiThread(()-> { if(mEmView != null) mEmView.set选中数据(n选中数据,n选中的父数据); });
            }
        };

        // The two engines name the setter differently: `setEmtoolsListener` on `web1`,
        // `setToolsListener` on `web2`.
        if(web1!=null){
            web1.setEmtoolsListener(emToolsListener);
        }else if(web2 != null){
            web2.setToolsListener(emToolsListener);
        }

    }

    /**
     * 元素检索模式
     */
    public void open元素检索工具(){
        // The web view gets half the window height and the panel takes
        // the rest.
        mWebFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,MyApp.winInfo.height/2));
        // The panel is reused if it exists; clearing the container first keeps it from being added
        // twice.
        mMoreFrame.setVisibility(View.VISIBLE);
        mMoreContentFrame.removeAllViews();
        if(mEmView == null){
            ininEm();
        }
        mMoreContentFrame.addView(mEmView);
    }

    public boolean isEmState(){
        // False when no engine exists.
        if(web1!=null){
            return web1.getDebugState();
        }else if(web2 != null){
            return web2.getDebugState();
        }
        return false;
    }

    private void exitEm(){
        // 布局
        mWebFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Restores the full-height web frame, turns debug state off and drops the panel, so the
        // next open builds a fresh one through `ininEm`.
        mMoreFrame.setVisibility(View.GONE);
        // 关闭web状态
        if(web1!=null){
            web1.setDebugState(false);
        }else if(web2 != null){
            web2.setDebugState(false);
        }
        if(mEmView == null) return;
        mEmView.set选中状态(false);
        mEmView.removeAllViews();
        mEmView = null;
    }

    // =========================================================================
    public void startSearchText(){

        // Setting the text also fires the watcher's `afterTextChanged`, which repeats the empty
        // search; the empty search clears old highlights before the bar is shown.
        UView.getEditText(mRoot,R.id.searchtextInputTd).setText("");
        UView.getTextView(mRoot,R.id.searchtextTtmsg).setText("0/0");

        if(web1!=null){
            web1.findAllAsync("");
        }else if(web2!=null){
            web2.findAllAsync("");
        }

        mRoot.findViewById(R.id.searchtext).setVisibility(View.VISIBLE);

    }

    private void inSearchTextWin(){
        // 搜索监听
        UView.getEditText(mRoot,R.id.searchtextInputTd).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-runs the search over the whole page with the full current text.
                if(web1!=null){
                    web1.findAllAsync(s.toString());
                }else if(web2!=null){
                    web2.findAllAsync(s.toString());
                }
            }
        });

        // 查询监听
        ininFindListener();

        // 界面监听
        View.OnClickListener listener = v -> {
            // Down steps forward and Up steps backward through the matches; Exit only hides the
            // bar.
            switch (v.getId()){
                case R.id.searchtextDown:
                    if(web1!=null) web1.findNext(true);
                    else if(web2!=null) web2.findNext(true);
                    break;
                case R.id.searchtextUp:
                    if(web1!=null) web1.findNext(false);
                    else if(web2!=null) web2.findNext(false);
                    break;
                case R.id.searchtextExit: mRoot.findViewById(R.id.searchtext).setVisibility(View.GONE); break;
            }
        };

        // 注册监听
        mRoot.findViewById(R.id.searchtextDown).setOnClickListener(listener);
        mRoot.findViewById(R.id.searchtextUp).setOnClickListener(listener);
        mRoot.findViewById(R.id.searchtextExit).setOnClickListener(listener);

    }

    // -----------------------------------

    // ========================================================================

    /**
     * 将 Activity 返回结果交给 WebHelper 处理
     */
    public void atyResult(int req,int res,Intent i ){
        // Forwards the activity result to the helper, which is bound to the current engine.
        nWebHelper.atyResult(req, res, i);
    }


    public void fanyi(){
        nWebHelper.fanyi();
    }

    /**
     * 可以返回上一页？
     */
    public boolean canBack(){
        if(web1!=null)  return web1.canGoBack();
        else if(web2!=null) return web2.canGoBack();
        return false;
    }

    /**
     * 可以前进？
     */
    public boolean canForward(){
        // Checks `web2` before `web1`, unlike the other dispatch methods.
        if(web2!=null) return web2.canGoForward();
        else if(web1!=null) return web1.canGoForward();
        return false;
    }

    public void goBack(){
        if(web1!=null)  web1.goBack();
        else if(web2!=null) web2.goBack();
    }

    public void goForward(){
        if(web1!=null) web1.goForward();
        else if(web2!=null) web2.goForward();
    }

    public MWebView getWeb1() {
        return web1;
    }

    public X5WebView getWeb2() {
        return web2;
    }

    public Bitmap screenShot(){
        if(web1!=null)  return web1.screenShot();
        else if(web2!=null) return web2.screenShot();
        return null;
    }

    public int getHeadColor() {
        return headColor;
    }

    /**
     * 获取资源
     */
    public List<WebResItem> getResList(){
        // Returns the helper's `nResRecord` field itself, which is also what the resource dialog
        // is given.
        return nWebHelper.nResRecord;
    }

    public WebHelperRes.OnResAddListener getResListener(){
        // Created once and cached, so the dialog and video collection share one listener.
        // `clear()` drops the dialog reference and unregisters the listener, which also stops
        // video collection until a later load or dialog re-registers it.
        if(nResAddListener!=null) return nResAddListener;
        nResAddListener = new WebHelperRes.OnResAddListener() {
            @Override
            public void clear() {
                if(nWebHelper!=null){
                    nResDialog = null;
                    nWebHelper.setOnResAddListener(null);
                }
            }

            @Override
            public void add(WebResItem record) {
                // A record goes to the open dialog and, while enabled, to video collection; either
                // target may be absent.
                if(nResDialog!=null)
                    nResDialog.addRecord(record);
                if(isGetWebVideo)
                    onAddResRecord(record);
            }
        };
        return nResAddListener;
    }

    /**
     * 是否主动离开资源对话框？
     */
    public boolean nExitResDialog;
    public WebResrecordDialog nResDialog;
    public WebHelperRes.OnResAddListener nResAddListener;
    /**
     * The first call creates the dialog with the current URL and resource list and starts
     * listening for new records; later calls only re-show the existing dialog.
     */
    public void showWebResRecordDialog(){
        nExitResDialog = true;
        if(nResDialog==null) {
            nResDialog = new WebResrecordDialog();
            nResDialog.show(getUrl(),getResList());
            nResDialog.nExitListener = nExitResDialog -> this.nExitResDialog = nExitResDialog;
            // 监听资源添加
            nWebHelper.setOnResAddListener(getResListener());
        }else {
            nResDialog.show();
        }
    }


    /**
     * 销毁
     */
    @Override
    public void kill(){
        // Kills whichever engine exists, nulls both so dispatch methods return their fallbacks,
        // then runs the superclass cleanup.
        if(web1!=null){
            web1.kill();
        }else if(web2!=null){
            web2.kill();
        }
        web1 = null;
        web2 = null;
        super.kill();
    }

    /**
     * 暂停
     */
    @Override
    public void pause(){
        // Exceptions from the engine are printed rather than thrown, so `super.pause()` still
        // runs.
        try {
            if(web1!=null){
                web1.onPause();
            }else if(web2!=null){
                web2.onPause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.pause();
    }

    /**
     * 恢复
     */
    @Override
    public void resume(){
        if(web1!=null){
            web1.onResume();
        }else if(web2!=null){
            web2.onResume();
        }
        super.resume();
        // Brings back a resource dialog that is still held and that the user had not left on their
        // own.
        if(nResDialog!=null && !nExitResDialog){
            showWebResRecordDialog();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The page keeps the raw listener, while the engine gets a wrapper. On DOWN or MOVE the
        // wrapper enables pull-to-refresh only when refresh is allowed and the engine reports
        // `beTop`. It always returns the wrapped listener's result.
        super.setOnTouchListener(listener);

        // 是否可以刷新事件
        OnTouchListener l = (v, event) -> {
            // 传递当前web位置
            if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
                if(nConfig.canDownRefresh){
                    if(web1!=null){
                        mSwipeRefresh.setEnabled(web1.beTop);
                    }else if(web2!=null){
                        mSwipeRefresh.setEnabled(web2.beTop);
                    }
                }
            }
            // 传递事件给上级
            return listener.onTouch(v,event);
        };

        if(web1!=null){
            web1.setTouchListener(l);
        }else if(web2!=null){
            web2.setTouchListener(l);
        }
    }

    @Override
    public void addBookmark() {
        RecordUtils.addWebRecord(this,false);
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Slide gestures are accepted at any point on the page.
        return true;
    }


    protected WebEvent webListener = new WebEvent() {

        @Override
        public void scroll(float x, float y) {
            super.scroll(x, y);
            // Any scroll turns pull-to-refresh off; `scrollToTop` turns it back on only when the
            // config allows refresh.
            mSwipeRefresh.setEnabled(false);
        }

        @Override
        public void scrollToTop() {
            if(nConfig.canDownRefresh)
                mSwipeRefresh.setEnabled(true);
        }

        @Override
        public boolean startLoad(View view, String url) {

            // 如果100ms内多次调用统一返回false,防止js引起的多次resource调用
            boolean b1 = (System.currentTimeMillis() - urlLoadTime) < 100;
            // Calls within 100 ms of `urlLoadTime`, or with a blank URL, return false and move the
            // stamp forward. Example: stamp 950 and a call at 1000 gives 50 < 100, so it returns
            // false and the stamp becomes 1000. Other URLs go to `MFn.loadUrl` and return true.
            boolean b2 = J.empty2(url);
            if(b1||b2){
                urlLoadTime = System.currentTimeMillis();
                return false;
            }

            MFn.loadUrl(url,false);

            return true;
        }

        @Override
        public void onPageStarted(View view, String url, Bitmap aBoolean) {
            change();
        }

        @Override
        public void onReceivedError(View view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            change();
        }

        @Override
        public void onPageFinished(View view, String url) {
            // Besides hiding the bar, this stamps `urlLoadTime` for the debounce and adds a
            // history record only when the title has more than one character and no-trace mode is
            // off. Any exception is logged so the callback does not throw.
            mProgress.setVisibility(View.GONE);
            try {
                String title = getTitle();
                // 页面加载完成时间
                urlLoadTime = System.currentTimeMillis();

                if(title != null && title.length() > 1){
                    if(!nConfig.enableNoRecordMode){
                        RecordUtils.addWebRecord(EWebPage.this,true);
                    }
                }

                if(mChildListene!=null) mChildListene.loadEnd(true,null);
                change();
            }catch (Exception e){
                M.lerr(e.toString());
            }
        }

        @Override
        public void onProgressChanged(View view, int percent) {
            // With in-page progress, the refresh spinner stops above 80 and the bar hides from 95:
            // at 90 the spinner stops and the bar shows 90, and at 96 the bar is hidden. Without
            // in-page progress, the percentage is stored in the page info instead.
            if(nConfig.canDisplayProgress){
                if(mSwipeRefresh.isRefreshing() && percent > 80)
                    mSwipeRefresh.setRefreshing(false);

                if(percent < 95){
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(percent);
                }
                else
                    mProgress.setVisibility(View.GONE);
            }else {
                nPageInfo.progress = percent;
                change();
            }
        }

        @Override
        public void headColorChanged(Bitmap bitmap, int col) {
            // The colour goes to the child-page listener when one is set, otherwise the page info
            // change is published through `App.change`.
            headColor = col;
            nPageInfo.stateBarColor = headColor;
            if(mChildListene!=null){
                mChildListene.headColor(headColor);
            }else {
                App.change(nPageInfo);
            }
        }

        @Override
        public void msgStateChange(String pname, String npage) {
            change();
        }

        @Override
        public void 进入元素检索模式(boolean b) {
            // Opening the tool creates the panel if needed, so `mEmView` is set before its state
            // is changed.
            open元素检索工具();
            mEmView.set选中状态(b);
        }
    };

}
