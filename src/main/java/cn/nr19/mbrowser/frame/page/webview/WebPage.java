/*
 * Runs one browser tab as a page. It builds a web view whose engine comes from a setting, copies
 * the view's load, progress, title and color callbacks into the shared nPageItem, and calls
 * onRefresh so the shell redraws. Loading a URL resets per-page state and applies a per-URL
 * config. It also installs one resource listener, which feeds an optional resource-list dialog and
 * collects video links for a bottom-sheet list. Tool panels can be swapped in: an element debug
 * view that splits the screen and turns a selected element into a hide rule, and a find-in-page
 * bar. reload() destroys the web view and builds a new one, so anything attached to the old view
 * must be attached again afterwards.
 */
package cn.nr19.mbrowser.frame.page.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.core.adg.uri.AdgUriUtils;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.StateBarView;
import cn.nr19.mbrowser.frame.diapage.record.RecordUtils;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.frame.diapage.web.WebResListDialog;
import cn.nr19.mbrowser.frame.function.video.VideoType;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.mbrowser.frame.main.nav.NavEventItem;
import cn.nr19.mbrowser.frame.main.nav.NavUtils;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.frame.page.webview.c.MWeb;
import cn.nr19.mbrowser.frame.page.webview.c.WebAdblockItem;
import cn.nr19.mbrowser.frame.page.webview.c.WebManager;
import cn.nr19.mbrowser.frame.page.webview.c.WebResItem;
import cn.nr19.mbrowser.frame.page.webview.c.WebScriptPutState;
import cn.nr19.mbrowser.frame.page.webview.c.WebScriptPutUtils;
import cn.nr19.mbrowser.frame.page.webview.element_debug.ElementDebugView;
import cn.nr19.mbrowser.frame.page.webview.element_debug.HtmlElementUtils;
import cn.nr19.mbrowser.frame.page.webview.element_debug.OnElementDebugDataListener;
import cn.nr19.mbrowser.frame.page.webview.element_debug.OnElementDebugEventListener;
import cn.nr19.mbrowser.frame.page.webview.web.MWebView;
import cn.nr19.mbrowser.frame.page.webview.x5web.X5WebView;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.event.TextListener;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class WebPage extends Page {

    /**
     * Per-page web settings. They are reset to defaults on creation and on reload, and
     * reloadConfig(url) narrows them before each load. onPageFinished reads enableNoRecord and
     * scrollToTop reads enableSwipeRefresh.
     */
    private WebConfigItem nConfigItem;

    /**
     * Wall-clock millis of the last page finish, set before the history record is written.
     */
    protected long urlLoadTime;

    /**
     * Non-null only while the element debug panel is open. The posted debug-data callback checks
     * it before writing to the panel.
     */
    private ElementDebugView mElementDebugCodeView;

    private View mRoot;

    /**
     * Holds the web view. Scroll callbacks toggle its enabled flag, and the element debug panel
     * changes its height.
     */
    private FrameLayout mWebFrame;

    /**
     * Container for the element debug panel.
     */
    private FrameLayout mMoreView;

    /**
     * Container for the find bar. It is hidden whenever the bar is closed.
     */
    private FrameLayout mMore2Frame;

    private StateBarView mStateBarView;

    /**
     * Current engine instance, either MWebView or X5WebView. reload replaces it, and kill and
     * onDestroyView set it to null.
     */
    private MWeb mWeb;

    /**
     * Time of the last ACTION_DOWN on the debug panel's drag view. Moves within 50 ms of it are
     * ignored.
     */
    private long nMoreButtonDownTime;

    /**
     * Created lazily by showResListDialog. It is dropped by the listener's clear() or by reload.
     */
    private WebResListDialog nResListDialog;

    /**
     * Set true when the resource dialog is shown, then overwritten by the dialog's exit listener.
     * onResume reopens an existing dialog when this is false.
     */
    private boolean nResListDialogRunState;

    /**
     * Set by ininNavEvent when a configured nav event has type 1. It gates video collection in the
     * resource listener.
     */
    private boolean enableGetVideoEvent;

    /**
     * Cached listener instance. The resource dialog and video collection register this same
     * object, see getResListener.
     */
    private WebManager.OnResAddListener nResAddListener;

    /**
     * Video links found on this page, stored as (ext, url) pairs with unique urls. It stays null
     * until a type-1 nav event turns collection on.
     */
    private List<OItem> nVideoList;

    /**
     * Element data and parent data from the last debug callback. ad() builds its hide rule from
     * nCurrSelectData.
     */
    private String nCurrSelectData;
    private String nCurrSelectPatentData;


    /**
     * Callbacks from the web view. Most of them write into nPageItem and then call onRefresh, so
     * the shell redraws progress, title and colors.
     */
    private WebEvent nChileListener = new WebEvent() {

        @Override
        public boolean startLoad(View view, String newurl) {
            // Passes every requested URL to Manager.load instead of loading it in this view, and
            // returns true.
            Manager.load(newurl);
            return true;
        }

        @Override
        public void onProgressChanged(View view, int newProgress) {
            nPageItem.progress = newProgress;
            onRefresh();
        }

        @Override
        public void onPageFinished(View view, String url) {
            nPageItem.url = url;
            onRefresh();
            try {
                String title = mWeb.getTitle();
                urlLoadTime = System.currentTimeMillis();
                // History is recorded only when the title is longer than one character and the
                // no-record setting is off. An exception while reading the title is swallowed, so
                // the refresh below still runs.
                if(title != null && title.length() > 1 && !nConfigItem.enableNoRecord){
                    RecordUtils.addHistory(WebPage.this);
                }
            }catch (Exception e){}
            onRefresh();
        }

        @Override
        public void scroll(float scrollX, float scrollY) {
            super.scroll(scrollX, scrollY);
            // Any scroll disables the web frame. Only scrollToTop enables it again.
            mWebFrame.setEnabled(false);
        }

        @Override
        public void scrollToTop() {
            // With swipe refresh off, the frame stays disabled after the first scroll.
            if(!nConfigItem.enableSwipeRefresh) return;
            mWebFrame.setEnabled(true);
        }

        @Override
        public void onReceivedTitle(String title, String url) {
            nPageItem.name = title;
            nPageItem.url = url;
            onRefresh();
        }

        @Override
        public void openElementDebugMode(boolean isopen) {
            if(isopen){
                WebPage.this.openElementDebugTools();
            }else{
                WebPage.this.closeElementDebugTools();
            }
        }

        @Override
        public void colorChanged(int nOn, int pColor) {
            // -1581257 marks "use the current page state color"; -1580057 and -2057 are ignored
            if(pColor == -1581257){
                pColor = App.nCurPageStateColor;
            }
            if(pColor == -1580057 || pColor == -2057){
                return;
            }
            // An nOn of 0 paints the state bar and stores the head color, and 1 stores only the
            // bottom color. Any other value just refreshes.
            if(nOn == 0){
                mStateBarView.setBackgroundColor(pColor);
                nPageItem.headColor = pColor;
            }else if(nOn == 1){
                nPageItem.bottomColor = pColor;
            }
            onRefresh();
        }
        
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.page_web, null);
        mStateBarView = mRoot.findViewById(R.id.stateView);
        mStateBarView.setBackgroundColor(MColor.fbg());
        mWebFrame = mRoot.findViewById(R.id.webFrame);
        mMoreView = mRoot.findViewById(R.id.moreFrame);
        mMore2Frame = mRoot.findViewById(R.id.more2Frame);
        // The find bar frame starts hidden until startSearchText shows it.
        mMore2Frame.setVisibility(View.GONE);
        inin();
        return mRoot;
    }

    /**
     * Builds this page's web view. A webviewCore setting of 0 gives MWebView, and any other value
     * gives X5WebView. The method then wires the callbacks and the adblock counter, resets the
     * config to defaults, and adds the view to the frame. It runs from onCreateView and again from
     * reload, after kill.
     */
    private void inin() {
        mWeb = ctx.getWeb();
        if(MSetupUtils.get(MSetupNames.webviewCore,0) == 0){
            mWeb = new MWebView(ctx);
        }else{
            mWeb = new X5WebView(ctx);
        }
        mWeb.inin(nChileListener);
        // The adblock count from the manager is stored in the page item so the shell can display
        // it.
        mWeb.getManager().setOnAdblockSizeListener(size -> {
            nPageItem.adblockSize = size;
            onRefresh();
        });
        nConfigItem = new WebConfigItem();
        nConfigItem.reloadDefaultSetup();
        mWebFrame.addView((View) mWeb);
        // The frame starts disabled. Only scrollToTop enables it.
        mWebFrame.setEnabled(false);
        ((View) mWeb).setOnTouchListener(nTouchListener);
    }

    /**
     * Turns video collection on when any configured nav event has type 1. It then creates a new,
     * empty video list and registers the shared resource listener. With no button config or no
     * event list, collection stays off.
     */
    private void ininNavEvent(String url) {
        long n = System.currentTimeMillis();
        enableGetVideoEvent = false;
        if(App.getButtonConfig() == null || App.getButtonConfig().event == null){
            return;
        }else{
            for (NavEventItem item: App.getButtonConfig().event){
                if(item.type == 1){
                    nVideoList = new ArrayList<>();
                    enableGetVideoEvent = true;
                    mWeb.getManager().setOnResAddListener(getResListener());
                }
            }
        }
    }

    /**
     * Runs for each resource while video collection is on. A resource counts as video when its
     * extension is a video one, or when video URLs can be extracted from its URL; each extracted
     * URL is added. Once a video is seen, every type-1 nav event not already in completeEventList
     * is appended. A refresh is posted through the app handler only when something was added.
     */
    private void onAddResRecord(WebResItem item) {
        boolean isv = UUrl.isVideoHz(item.ext);
        if(!isv){
            List<String> vs = UUrl.getVideoUrlReg(item.url,null);
            if(vs != null){
                for (String s: vs){
                    addVideoItem(UUrl.getFileExt(s),s);
                }
                isv = true;
            }
        }else{
            addVideoItem(item.ext,item.url);
        }

        boolean nNew = false;
        if(isv){
            if(nPageItem.completeEventList == null)
                nPageItem.completeEventList = new ArrayList<>();
            for (NavEventItem ie : App.getButtonConfig().event){
                if(ie.type == 1 && !NavUtils.eqEvenetItem(nPageItem.completeEventList,ie)){
                    nPageItem.completeEventList.add(ie);
                    nNew = true;
                }
            }
        }
        if(nNew){
            App.getHandler().post(()-> WebPage.this.onRefresh());
        }
    }

    /**
     * Dedupes by URL with a linear scan, so the first extension seen for a URL is kept. Example:
     * adding a.m3u8 twice leaves one entry.
     */
    private void addVideoItem(String ext, String url) {
        for (OItem c : nVideoList){
            if(c.v.equals(url)) return;
        }
        nVideoList.add(new OItem(ext,url));
    }

    /**
     * Shows the collected videos in a bottom sheet, with one row per video and the URL in the
     * row's msg. It does nothing until collection has been turned on.
     */
    public void showVideoList() {
        if(nVideoList == null) return;
        IListView listview = new IListView(getContext());
        listview.inin(R.layout.web_video_item);
        // Clicks on these child ids reach the child-click listener below.
        listview.nAdapter.nChildButton = new int[]{R.id.webVideoDlna,R.id.webVideoItemMore,R.id.webVideoPlay};
        for (int i = 0;i<nVideoList.size();i++){
            listview.add(new ItemList(i,nVideoList.get(i).a,nVideoList.get(i).v));
        }
        BottomSheetDialog dialog = DiaTools.newBottomSheetDialog2(getContext(),listview);
        listview.nAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                 String url = listview.get(position).msg;
                switch (view.getId()){
                    // Play builds a list video from every collected URL and starts at the tapped
                    // index. The player therefore receives the whole page's videos, not only the
                    // tapped one.
                    case R.id.webVideoPlay:{
                        VideoDataItem video = new VideoDataItem();
                        video.videoType = VideoType.lists;
                        video.urls = new ArrayList<>();
                        for (OItem c : nVideoList){
                            video.urls.add(c.v);
                        }
                        video.name = "页面视频-"+getTitle();
                        video.url = getUrl();
                        video.defaultPlayItem = position;
                        Manager.load_video(video,false);
                        dialog.dismiss();
                        break;}
                    case R.id.webVideoItemMore: {

                        int apos = position;
                        // Menu indices 0 to 3 follow the label array below: play, download, copy,
                        // and open in another app.
                        DiaTools.redio_mini(ctx,
                                listview.nDownX, UView.getY(view), index -> {
                                        switch (index){
                                            case 0:
                                                VideoDataItem video = new VideoDataItem();
                                                video.videoType = VideoType.lists;
                                                video.urls = new ArrayList<>();
                                                for (OItem c : nVideoList){
                                                    video.urls.add(c.v);
                                                }
                                                video.name = "页面视频-"+getTitle();
                                                video.url = getUrl();
                                                video.defaultPlayItem = apos;
                                                Manager.load_video(video,false);
                                                dialog.dismiss();
                                                break;
                                            case 1:
                                                // Downloads with the page's current UA, a file name
                                                // taken from the URL, and a video MIME type.
                                                WebUtils.download(ctx
                                                        ,url
                                                        ,mWeb.getUa()
                                                        ,UUrl.getFileName(url)
                                                        ,"video/*",0);
                                                break;
                                            case 2:
                                                USystem.copy(ctx,listview.get(apos).msg);
                                                App.echo("已复制");
                                                break;
                                            case 3:
                                                // Hands the URL to another app as a video. If
                                                // startActivity throws, for example when no app can
                                                // handle it, a message is shown instead.
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(Uri.parse(listview.get(apos).msg), "video/*");
                                                    getContext().startActivity(intent);
                                                }catch (Exception e){
                                                    App.echo2("未检测到可外置调用的播放器");
                                                }
                                                break;
                                        }
                                },new String[]{"播放","下载","复制","其它应用打开"});
                        break;
                    }
                    case R.id.webVideoDlna:{
                        Manager.showDlna(getTitle(),url);
                        break;
                    }

                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Releases the list when the sheet closes, however it closes.
                listview.kill();
            }
        });
    }

    /**
     * Removes the web view from the frame and destroys it. mWeb is null afterwards, which is why
     * reload calls inin right after.
     */
    public void kill() {
        mWebFrame.removeAllViews();
        if(mWeb != null){
            mWeb.kill();
        }
        mWeb = null;
    }

    @Override
    public void load() {
        // When the arguments carry a mimeType, the "url" argument is loaded as raw data. Otherwise
        // the page item's URL is loaded, and if there is none, Manager.goBackAndDel removes this
        // page.
        if(getArguments() != null && !J.empty2(getArguments().getString("mimeType"))){
            loadData(getArguments().getString("url"),getArguments().getString("mimeType"),getArguments().getString("encoding"));
        }else if(nPageItem != null && !J.empty(nPageItem.url)){
            load(nPageItem.url);
        }else{
            Manager.goBackAndDel();
        }
    }

    public boolean canGoBack(){
        // Returns false once the web view is gone.
        if(mWeb!=null){
            return mWeb.canGoBack();
        }else{
            return false;
        }
    }
    
    public boolean canGoForward(){
        // Returns false once the web view is gone.
        if(mWeb!=null){
            return mWeb.canGoForward();
        }else{
            return false;
        }
    }
    
    public void goBack(){
        mWeb.goBack();
    }
    
    public void goForward(){
        mWeb.goForward();
    }

    private void load(String url) {
        // javascript: URLs run in the current document and leave the page state unchanged.
        if(!URLUtil.isJavaScriptUrl(url)){
            // Completed events and the adblock count are reset for the new URL. The per-URL config
            // and nav events are applied before loadUrl, so they cover the resources of this load.
            nPageItem.url = url;
            nPageItem.completeEventList = null;
            nPageItem.adblockSize = 0;
            mWeb.ininConfig(nConfigItem.reloadConfig(url));
            ininNavEvent(url);
            mWeb.loadUrl(url);
            
            onRefresh();
        }else{
            mWeb.evaluateJavascript(url);
        }
    }

    public void loadData(String data, String mimeType, String encoding) {
        // A null MIME type defaults to UTF-8 HTML.
        if(mimeType == null){
            mimeType = "text/html; charset=UTF-8";
        }
        mWeb.loadData(data,mimeType,encoding);
    }

    public void putScript(WebScriptItem item) {
        WebScriptPutUtils.putScript(mWeb,item);
    }

    public List<WebScriptPutState> getRunScriptList() {
        return mWeb.getManager().getRunScriptList();
    }

    public String getUrl() {
        return mWeb.getUrl();
    }

    public String getTitle() {
        return mWeb.getTitle();
    }

    public String getUa() {
        return mWeb.getUa();
    }

    public List<WebResItem> getResList() {
        return mWeb.getResList();
    }

    public List<WebAdblockItem> getAdblockList() {
        return mWeb.getManager().getAblockList();
    }

    public void showResListDialog() {
        // The first call creates the dialog with the current URL and resource list, then registers
        // the listener so later resources stream into it. Later calls show the existing dialog
        // again.
        nResListDialogRunState = true;
        if(nResListDialog == null){
            nResListDialog = new WebResListDialog();
            nResListDialog.show(getUrl(),getResList());
            nResListDialog.nExitListener = runState -> nResListDialogRunState = runState;
            mWeb.getManager().setOnResAddListener(getResListener());
        }else{
            nResListDialog.show();
        }
    }

    /**
     * Always returns the same listener, so the dialog and video collection share one registration
     * in the manager.
     */
    private WebManager.OnResAddListener getResListener() {
        if(nResAddListener!=null) return nResAddListener;
        nResAddListener = new WebManager.OnResAddListener() {
            @Override
            public void clear() {
                // clear() drops the dialog and unregisters the listener, which also stops video
                // collection until the next load turns it on again.
                if(mWeb!=null){
                    nResListDialog = null;
                    mWeb.getManager().setOnResAddListener(null);
                }
            }
            @Override
            public void add(WebResItem item) {
                if(nResListDialog != null){
                    nResListDialog.addRecord(item);
                }
                if(enableGetVideoEvent)
                    onAddResRecord(item);
            }
        };
        return nResAddListener;
    }

    /**
     * Places a new debug panel in mMoreView, wires its buttons, and routes element data from the
     * web view to it. It then shrinks the web frame to half the window height and starts selection
     * mode if it is not already running.
     */
    public void openElementDebugTools() {
        mElementDebugCodeView = new ElementDebugView(ctx,new OnElementDebugEventListener(){

            @Override
            public void patent() {
                // Moving to the parent element needs an active selection. A JavaScript call in the
                // page does the work.
                if(!isRunElementDebugIng()){
                    App.echo("请先选中元素！");
                    return;
                }else{
                    mWeb.evaluateJavascript("javascript:mbrowser_element_getPatent()");
                }
            }

            @Override
            public void select() {
                // Toggles selection mode. hideNav follows the mode, so navigation stays hidden
                // while selecting.
                if(!isRunElementDebugIng()){
                    mWeb.ininElementDebugMode();
                    mElementDebugCodeView.setSelectButtonState(true);
                }else{
                    mWeb.closeElementDebugMode();
                    mElementDebugCodeView.setSelectButtonState(false);
                }
                nPageItem.hideNav = mWeb.isElementDebugState();
                onRefresh();
            }

            @Override
            public void full() {
                // Hiding the web frame gives the panel the whole area, and a second tap brings the
                // frame back.
                if(mWebFrame.getVisibility() == View.VISIBLE){
                    mWebFrame.setVisibility(View.GONE);
                }else{
                    mWebFrame.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void ad() {
                if(!mWeb.getManager().isElementDebugState){
                    App.echo("请先选择需要屏蔽的元素");
                    return;
                }else{
                    if(J.empty(nCurrSelectData)) return;
                    String k = HtmlElementUtils.getElementValue(nCurrSelectData);
                    if(J.empty(k)){
                        App.echo("选中元素有误，不能进行屏蔽");
                        return;
                    }
                    // Proposes the rule "|<site>##<element value>" for the user to edit. An edited
                    // rule is applied to this page at once and saved through AdgPut; empty text
                    // cancels.
                    TextEditor.show(TextEditor.TIPS_AD, "添加规则","|"+ UUrl.getWebsiteUrl(getUrl()) +"##"+k, values -> {
                        if(J.empty(values)) return;
                        WebUtils.sengHideElementRule(mWeb, AdgUriUtils.getHideElementRule(values));
                        AdgPut.addRule(values);
                    });
                }
            }

            @Override
            public void exit() {
                closeElementDebugTools();
            }

            @Override
            public MWeb getWeb() {
                return mWeb;
            }

            @Override
            public String getUrl() {
                return WebPage.this.getUrl();
            }
        });
        mWeb.setOnElementDebugDataListener(new OnElementDebugDataListener() {
            @Override
            public void value(String[] values) {
                // Posted through the app handler. The null check covers a panel that was closed
                // before the post ran. values[0] is the element and values[1] its parent.
                App.getHandler().post( ()->{
                    if(mElementDebugCodeView != null){
                        nCurrSelectData = values[0];
                        nCurrSelectPatentData = values[1];
                        mElementDebugCodeView.setData(values[0],values[1]);
                    }
                });
            }

            @Override
            public void reload() {
                App.log("reload");
            }
        });
        mMoreView.removeAllViews();
        mMoreView.addView(mElementDebugCodeView);
        mElementDebugCodeView.getFullScreenView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        nMoreButtonDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves within 50 ms of the touch-down are ignored, so a tap does not
                        // resize the frame.
                        if(System.currentTimeMillis() - nMoreButtonDownTime < 50){
                            return false;
                        }
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebFrame.getLayoutParams();
                        // The frame height is set to the finger's screen Y. Example: a finger at
                        // 900 px makes the frame 900 px tall.
                        params.height = (int) event.getRawY();
                        mWebFrame.setLayoutParams(params);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // Events are never consumed here, so the panel's own handling still runs.
                return false;
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebFrame.getLayoutParams();
        // Example: a window height of 1920 gives a 960 px web frame.
        params.height = App.getWinInfo().height / 2;
        mWebFrame.setLayoutParams(params);
        mElementDebugCodeView.setSelectButtonState(isRunElementDebugIng());
        if(!isRunElementDebugIng()){
            mWeb.ininElementDebugMode();
        }
    }
    
    private void closeElementDebugTools(){
        // Restores the full-size frame, leaves selection mode, removes the panel, and syncs
        // hideNav with the real debug state.
        mWebFrame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        mWeb.closeElementDebugMode();
        if(mElementDebugCodeView != null){
            mMoreView.removeAllViews();
            mElementDebugCodeView = null;
        }
        nPageItem.hideNav = mWeb.isElementDebugState();
        onRefresh();
    }

    public boolean isRunElementDebugIng() {
        // Reads the manager's flag, so it reflects modes turned on from either the panel or the
        // page.
        return mWeb.getManager().isElementDebugState;
    }

    /**
     * Builds a find bar in mMore2Frame, replacing any earlier one. Every edit searches for the
     * whole current text, and up/down step through matches. Exit clears the highlights with an
     * empty query, removes the bar and calls Fun.系统_隐藏输入法 with true.
     */
    public void startSearchText() {
        View root = View.inflate(ctx, R.layout.page_web_text_search,null);
        EditText txt = root.findViewById(R.id.searchtextInputTd);
        txt.setText("");
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mWeb.findAllAsync(s.toString());
            }
        });
        TextView msg = root.findViewById(R.id.searchtextTtmsg);
        msg.setText("0/0");
        View.OnClickListener click = v -> {
            switch (v.getId()){
                case R.id.searchtextExit:
                    mWeb.findAllAsync("");
                    mMore2Frame.removeAllViews();
                    mMore2Frame.setVisibility(View.GONE);
                    Fun.系统_隐藏输入法(ctx,txt,true);
                    break;
                case R.id.searchtextUp:
                    mWeb.findNext(false);
                    break;
                case R.id.searchtextDown:
                    mWeb.findNext(true);
                    break;
            }
        };
        root.findViewById(R.id.searchtextDown).setOnClickListener(click);
        root.findViewById(R.id.searchtextUp).setOnClickListener(click);
        root.findViewById(R.id.searchtextExit).setOnClickListener(click);
        mMore2Frame.setVisibility(View.VISIBLE);
        mMore2Frame.removeAllViews();
        mMore2Frame.addView(root);
        ininFindListener();
        // The empty query clears highlights left from earlier searches. The counter is attached
        // just before this, so it updates from the first search.
        mWeb.findAllAsync("");
        Fun.系统_隐藏输入法(ctx,txt,false);
        App.log("startSearchText");
    }

    /**
     * Sets the counter of the open find bar as the FindListener of the current web view. reload()
     * builds a new web view, so it sets it again.
     */
    private void ininFindListener(){
        TextView msg = mMore2Frame.findViewById(R.id.searchtextTtmsg);
        // Only MWebView gets a counter. With X5WebView the text stays "0/0".
        if(msg != null && mWeb instanceof MWebView){
            ((MWebView)mWeb).setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int i, int i1, boolean b) {
                    // Shows the active match ordinal over the match total, as reported by
                    // WebView.FindListener. Example: three matches with the first one active gives
                    // "0/3".
                    msg.setText(i+"/"+i1);
                }
            });
        }
    }

    public void fanyi() {
        WebUtils.fanyi(mWeb);
    }

    public void getHtml(TextListener textListener) {
        mWeb.getHtml(textListener);
    }

    @Override
    public void reload() {
        // Closes the resource dialog and resets settings to defaults. The URL is read before kill
        // because getUrl reads mWeb.
        if(nResListDialog != null){
            nResListDialog.kill();
            nResListDialog = null;
        }
        nConfigItem.reloadDefaultSetup();
        String url = getUrl();
        kill();
        inin();
        // The counter is attached to the new view, and load(url) turns nav events on again for it.
        ininFindListener();
        load(url);
    }

    @Override
    public void addBookmark() {
        RecordUtils.addWebBookmark(ctx,getTitle(),getUrl(),null);
    }

    @Override
    public boolean allowPatentSlide(OnTouchType type) {
        // The parent may slide when there is no web view. It never may during element debug;
        // otherwise the web view decides.
        if(mWeb == null) return true;
        if(mWeb.isElementDebugState()){
            return false;
        }
        return mWeb.allowPatentSlide();
    }

    public void resume() {
        mWeb.onResume();
    }
    
    @Override
    public void onPause() {
        App.log("webPage onPause",mWeb==null);
        // The web view is paused before the page's own pause handling runs.
        mWeb.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // hideNav is synced before super.onResume runs.
        nPageItem.hideNav = mWeb.isElementDebugState();
        super.onResume();
        mWeb.onResume();
        // Reopens an existing resource dialog whose last reported state was not running.
        if(nResListDialog != null){
            if(!nResListDialogRunState){
                showResListDialog();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes and destroys the web view. onDestroy checks for null because this sets mWeb to
        // null first.
        mWebFrame.removeAllViews();
        mWeb.kill();
        mWeb = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(mWeb != null){
            mWeb.destroy();
        }
        super.onDestroy();
        // Releases the collected video links after the page is destroyed.
        if(nVideoList != null){
            nVideoList.clear();
            nVideoList = null;
        }
    }
}
