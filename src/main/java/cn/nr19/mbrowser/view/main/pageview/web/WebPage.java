package cn.nr19.mbrowser.view.main.pageview.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.core.adg.uri.AdgUriUtils;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.fn.old.page.webview.element_debug.ElementDebugView;
import cn.nr19.mbrowser.fn.old.page.webview.element_debug.HtmlElementUtils;
import cn.nr19.mbrowser.fn.old.page.webview.element_debug.OnElementDebugEventListener;
import cn.nr19.mbrowser.frame.StateBarView;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.mbrowser.view.diapage.record.RecordUtils;
import cn.nr19.mbrowser.view.diapage.script.WebScriptItem;
import cn.nr19.mbrowser.view.diapage.web.WebResListDialog;
import cn.nr19.mbrowser.view.main.nav.NavConfigItem;
import cn.nr19.mbrowser.view.main.nav.NavEventItem;
import cn.nr19.mbrowser.view.main.nav.NavUtils;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.page.WebConfigItem;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.mbrowser.view.main.pageview.web.c.MWeb;
import cn.nr19.mbrowser.view.main.pageview.web.c.OnResAddListener;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebAdblockItem;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebResItem;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebScriptPutState;
import cn.nr19.mbrowser.view.main.pageview.web.c.WebScriptPutUtils;
import cn.nr19.mbrowser.view.main.pageview.web.mweb.MWebView;
import cn.nr19.mbrowser.view.main.pageview.web.xweb.XWebView;
import cn.nr19.u.DiaTools;
import cn.nr19.u.USystem;
import cn.nr19.u.event.TextListener;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.utils.android.UView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页页面
 * The web page of this version's windows: a Page holding one web core (MWebView, or XWebView
 * for the X5 core) in webFrame of page_web.
 */
public class WebPage extends Page {

    private WebConfigItem nConfigItem;

    protected long urlLoadTime;

    private View mRoot;

    private FrameLayout mWebFrame;

    private FrameLayout mMoreView;

    private FrameLayout mMore2Frame;

    private StateBarView mStateBarView;

    private MWeb mWeb;

    private WebResListDialog nResListDialog;

    private boolean nResListDialogRunState;

    private boolean enableGetVideoEvent;

    private OnResAddListener nResAddListener;

    private List<OItem> nVideoList;

    private ElementDebugView mElementDebugCodeView;

    private String nCurrSelectData;


    private WebEvent nChileListener = new WebEvent() {

        @Override
        public boolean startLoad(View view, String newurl) {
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
            // A failure while reading the title or saving history is swallowed, so the refresh
            // below still runs.
            try {
                String title = mWeb.getTitle();
                urlLoadTime = System.currentTimeMillis();
                // History is skipped for titles of 0 or 1 characters and when the page is in
                // no-record mode.
                if(title != null && title.length() > 1 && !nConfigItem.enableNoRecord){
                    RecordUtils.addHistory(WebPage.this);
                }
            }catch (Exception e){}
            onRefresh();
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
        public void onInterceptAdSizeChange(int size) {
            nPageItem.adblockSize = size;
            onRefresh();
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
        // The inflated root is kept for the page's lifetime, and inin() attaches the web view into
        // webFrame found here.
        mRoot = inflater.inflate(R.layout.page_web, null);
        mStateBarView = mRoot.findViewById(R.id.stateView);
        mStateBarView.setBackgroundColor(MColor.fbg());
        mWebFrame = mRoot.findViewById(R.id.webFrame);
        mMoreView = mRoot.findViewById(R.id.moreFrame);
        mMore2Frame = mRoot.findViewById(R.id.more2Frame);
        mMore2Frame.setVisibility(View.GONE);
        inin();
        return mRoot;
    }

    /**
     * Builds a fresh web view and attaches it. reload() calls this again after kill(), so every
     * step must work on a page whose previous view was removed.
     */
    private void inin() {
        // Core setting 0 selects MWebView; any other value selects XWebView.
        if(MSetupUtils.get(MSetupNames.webviewCore,0) == 0){
            mWeb = new MWebView(ctx);
        }else{
            mWeb = new XWebView(ctx);
        }
        mWeb.inin(nChileListener);
        // Config is re-created with defaults on every inin(), so per-site settings only apply once
        // load(url) calls reloadConfig.
        nConfigItem = new WebConfigItem();
        nConfigItem.reloadDefaultSetup();
        mWebFrame.addView((View) mWeb);
        mWeb.setOnTouchSlideStateListener(nTouchSlideStateListener);
    }

    /**
     * Runs before every page load. Video capture is switched off first and only turned on again
     * when the button config has an event of type 1. In that case the video list is replaced by an
     * empty one, so entries from the previous page are dropped.
     */
    private void ininNavEvent(String url) {
        enableGetVideoEvent = false;
        NavConfigItem config = NavUtils.getButtonConfig();
        if(config == null || config.event == null){
            return;
        }else{
            for (NavEventItem item: config.event){
                if(item.type == 1){
                    nVideoList = new ArrayList<>();
                    enableGetVideoEvent = true;
                    mWeb.setResAddListener(getResListener());
                }
            }
        }
    }

    /**
     * A resource counts as video either by its extension or because its URL yields embedded video
     * URLs. Each type-1 nav event is then recorded once per page. Duplicates are filtered by
     * NavUtils.eqEvenetItem.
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
            for (NavEventItem ie : NavUtils.getButtonConfig().event){
                if(ie.type == 1 && !NavUtils.eqEvenetItem(nPageItem.completeEventList,ie)){
                    nPageItem.completeEventList.add(ie);
                    nNew = true;
                }
            }
        }
        if(nNew){
            // The refresh is posted to the app handler rather than called here, and only when a
            // new event was actually added.
            App.getHandler().post(()-> WebPage.this.onRefresh());
        }
    }

    /**
     * De-duplicates by URL with a linear scan, so the first extension seen for a URL is kept.
     */
    private void addVideoItem(String ext, String url) {
        for (OItem c : nVideoList){
            if(c.v.equals(url)) return;
        }
        nVideoList.add(new OItem(ext,url));
    }

    /**
     * Does nothing until video capture has been enabled for the current page.
     */
    public void showVideoList() {
        if(nVideoList == null) return;
        IListView listview = new IListView(getContext());
        listview.inin(R.layout.web_video_item);
        listview.nAdapter.nChildButton = new int[]{R.id.webVideoDlna,R.id.webVideoItemMore,R.id.webVideoPlay};
        for (int i = 0;i<nVideoList.size();i++){
            // The row id equals the index in nVideoList, so a clicked position can be used
            // directly as defaultPlayItem.
            listview.add(new ItemList(i,nVideoList.get(i).a,nVideoList.get(i).v));
        }
        BottomSheetDialog dialog = DiaTools.newBottomSheetDialog2(getContext(),listview);
        listview.nAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String url = listview.get(position).msg;
                switch (view.getId()){
                    case R.id.webVideoPlay:{
                        // Playing hands over the whole captured list, starting at the clicked
                        // entry.
                        playVideoList(position);
                        dialog.dismiss();
                        break;}
                    case R.id.webVideoItemMore: {
                        DiaTools.redio_mini(ctx,
                                listview.nDownX, UView.getY(view), index -> {
                                    // Menu indexes follow the label array passed below: 0
                                    // play, 1 download, 2 copy, 3 open in another app.
                                    switch (index){
                                        case 0:
                                            playVideoList(position);
                                            dialog.dismiss();
                                            break;
                                        case 1:
                                            WebUtils.download(ctx
                                                    ,url
                                                    ,mWeb.getUa()
                                                    ,UUrl.getFileName(url)
                                                    ,"video/*",0);
                                            break;
                                        case 2:
                                            USystem.copy(ctx,listview.get(position).msg);
                                            App.echo("已复制");
                                            break;
                                        case 3:
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.parse(listview.get(position).msg), "video/*");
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
                // The list view is released whenever the sheet closes, whichever way it was
                // closed.
                listview.kill();
            }
        });
    }

    private void playVideoList(int position) {
        VideoItem video = new VideoItem();
        video.videoType = VideoType.lists;
        video.urls = new ArrayList<>();
        for (OItem c : nVideoList){
            video.urls.add(c.v);
        }
        video.name = "页面视频-"+getTitle();
        video.url = getUrl();
        video.defaultPlayItem = position;
        Manager.load_video(video,false);
    }

    /**
     * After this, mWeb is null. canGoBack and canGoForward check for that, but most other methods
     * do not.
     */
    public void kill() {
        mWebFrame.removeAllViews();
        if(mWeb != null){
            mWeb.kill();
        }
        mWeb = null;
    }

    @Override
    protected void onLoad() {
        getPageItem();
        // Arguments with a mimeType take priority. In that case the "url" argument is passed as
        // the data to render. With no arguments and no page URL, the page removes itself.
        if(getArguments() != null && !J.empty2(getArguments().getString("mimeType"))){
            loadData(getArguments().getString("url"),getArguments().getString("mimeType"),getArguments().getString("encoding"));
        }else if(nPageItem != null && !J.empty(nPageItem.url)){
            load(nPageItem.url);
        }else{
            Manager.goBackAndDel();
        }
    }

    public boolean canGoBack(){
        if(mWeb instanceof MWebView){
            return ((MWebView) mWeb).canGoBack();
        }else if(mWeb instanceof XWebView){
            return ((XWebView) mWeb).canGoBack();
        }else{
            return false;
        }
    }

    public boolean canGoForward(){
        if(mWeb instanceof MWebView){
            return ((MWebView) mWeb).canGoForward();
        }else if(mWeb instanceof XWebView){
            return ((XWebView) mWeb).canGoForward();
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

    /**
     * javascript: URLs run against the current document and leave the page state untouched. Any
     * other URL resets the completed events and the adblock count, and applies the per-URL config
     * before loading.
     */
    private void load(String url) {
        if(!URLUtil.isJavaScriptUrl(url)){
            nPageItem.url = url;
            nPageItem.completeEventList = null;
            nPageItem.adblockSize = 0;
            mWeb.ininConfig(nConfigItem.reloadConfig(url));
            // Nav events are set up before loadUrl, so the resource listener is attached before
            // resources start arriving.
            ininNavEvent(url);
            mWeb.loadUrl(url);

            onRefresh();
        }else{
            mWeb.evaluateJavascript(url);
        }
    }

    public void loadData(String data, String mimeType, String encoding) {
        // A null mimeType falls back to UTF-8 HTML. Encoding is passed through unchanged.
        if(mimeType == null){
            mimeType = "text/html; charset=UTF-8";
        }
        mWeb.loadDataWithBaseURL(null,data,mimeType,encoding,null);
    }

    public void putScript(WebScriptItem item) {
        WebScriptPutUtils.putScript(mWeb,item);
    }

    /**
     * The scripts put into the current page, with their run states, as the web view's helper
     * keeps them under the page's script key.
     */
    public List<WebScriptPutState> getRunScriptList() {
        return WebUtils.getScriptList(mWeb.getScriptMd5(),getUrl());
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

    public void setUa(String ua) {
        mWeb.setUa(ua);
    }

    public List<WebResItem> getResList() {
        return mWeb.getResList();
    }

    public List<WebAdblockItem> getAdblockList() {
        return mWeb.getAdblockList();
    }

    /**
     * The first call builds the dialog from the resources collected so far and attaches the shared
     * listener. Later calls reopen the same dialog. The run state is kept by the dialog's hide
     * callback and checked in onResume.
     */
    public void showResListDialog() {
        nResListDialogRunState = true;
        if(nResListDialog == null){
            nResListDialog = new WebResListDialog();
            nResListDialog.show(getUrl(),getResList());
            nResListDialog.hideListener = runState -> nResListDialogRunState = runState;
            mWeb.setResAddListener(getResListener());
        }else{
            nResListDialog.show();
        }
    }

    /**
     * One listener instance is cached and shared by the resource dialog and video capture.
     */
    private OnResAddListener getResListener() {
        if(nResAddListener!=null) return nResAddListener;
        nResAddListener = new OnResAddListener() {
            @Override
            public void clear() {
                if(mWeb!=null){
                    nResListDialog = null;
                    mWeb.setResAddListener(null);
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
     * Splits the screen: the web frame gets half the window height and the debug panel goes into
     * moreFrame. Element selection is started only if it is not already running.
     */
    public void openElementDebugTools() {
        mElementDebugCodeView = new ElementDebugView(ctx,new OnElementDebugEventListener(){

            @Override
            public void patent() {
                if(!isRunElementDebugIng()){
                    App.echo("请先选中元素！");
                    return;
                }else{
                    mWeb.evaluateJavascript("javascript:mbrowser_element_getPatent()");
                }
            }

            @Override
            public void select() {
                if(!isRunElementDebugIng()){
                    mWeb.ininElementDebugMode();
                    mElementDebugCodeView.setSelectButtonState(true);
                }else{
                    mWeb.closeElementDebugMode();
                    mElementDebugCodeView.setSelectButtonState(false);
                }
                onRefresh();
            }

            @Override
            public void full() {
                if(mWebFrame.getVisibility() == View.VISIBLE){
                    mWebFrame.setVisibility(View.GONE);
                }else{
                    mWebFrame.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void ad() {
                if(!isRunElementDebugIng()){
                    App.echo("请先选择需要屏蔽的元素");
                    return;
                }else{
                    if(J.empty(nCurrSelectData)) return;
                    String k = HtmlElementUtils.getElementValue(nCurrSelectData);
                    if(J.empty(k)){
                        App.echo("选中元素有误，不能进行屏蔽");
                        return;
                    }
                    // The suggested rule has the form "|" + website URL + "##" + element value. It
                    // is applied to the current page at once and also stored as a rule.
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
        // Selection data is applied on the app handler. It is dropped if the tools were closed in
        // the meantime. Type 0 is the element and type 1 its parent.
        mWeb.setElementSelectCallbackListener((type, msg) -> App.getHandler().post(() -> {
            if(mElementDebugCodeView != null){
                if(type == 0){
                    nCurrSelectData = msg;
                    mElementDebugCodeView.setData(msg);
                }else if(type == 1){
                    mElementDebugCodeView.setPatent(msg);
                }
            }
        }));
        mMoreView.removeAllViews();
        mMoreView.addView(mElementDebugCodeView);
        ViewGroup.LayoutParams params = mWebFrame.getLayoutParams();
        params.height = App.getWinInfo().height / 2;
        mWebFrame.setLayoutParams(params);
        mElementDebugCodeView.setSelectButtonState(isRunElementDebugIng());
        if(!isRunElementDebugIng()){
            mWeb.ininElementDebugMode();
        }
    }

    public void closeElementDebugTools(){
        // Restores the full-size frame that openElementDebugTools shrank.
        ViewGroup.LayoutParams params = mWebFrame.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWebFrame.setLayoutParams(params);
        mWebFrame.setVisibility(View.VISIBLE);
        mWeb.closeElementDebugMode();
        mWeb.setElementSelectCallbackListener(null);
        if(mElementDebugCodeView != null){
            mMoreView.removeAllViews();
            mElementDebugCodeView.kill();
            mElementDebugCodeView = null;
        }
        onRefresh();
    }

    public boolean isRunElementDebugIng() {
        return mWeb.isElementDebugState();
    }

    /**
     * Shows the find bar. Each text change restarts the search. The "current/total" counter is
     * only updated for MWebView, because only that core gets a FindListener.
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
                findAllAsync(s.toString());
            }
        });
        TextView msg = root.findViewById(R.id.searchtextTtmsg);
        msg.setText("0/0");
        View.OnClickListener click = v -> {
            switch (v.getId()){
                case R.id.searchtextExit:
                    // An empty query clears the highlights before the bar is removed.
                    findAllAsync("");
                    mMore2Frame.removeAllViews();
                    mMore2Frame.setVisibility(View.GONE);
                    Fun.系统_隐藏输入法(ctx,txt,true);
                    break;
                case R.id.searchtextUp:
                    findNext(false);
                    break;
                case R.id.searchtextDown:
                    findNext(true);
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
        // Clears highlights left by an earlier search when the bar opens.
        findAllAsync("");
        Fun.系统_隐藏输入法(ctx,txt,false);
    }

    /**
     * Sets the counter of the open find bar as the FindListener of the current web view. reload()
     * builds a new web view, so it sets it again.
     */
    private void ininFindListener(){
        TextView msg = mMore2Frame.findViewById(R.id.searchtextTtmsg);
        if(msg != null && mWeb instanceof MWebView){
            ((MWebView)mWeb).setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int i, int i1, boolean b) {
                    msg.setText(i+"/"+i1);
                }
            });
        }
    }

    // MWeb declares no find calls; both cores inherit them from their WebView classes.
    private void findAllAsync(String text) {
        if(mWeb instanceof MWebView){
            ((MWebView) mWeb).findAllAsync(text);
        }else if(mWeb instanceof XWebView){
            ((XWebView) mWeb).findAllAsync(text);
        }
    }

    private void findNext(boolean forward) {
        if(mWeb instanceof MWebView){
            ((MWebView) mWeb).findNext(forward);
        }else if(mWeb instanceof XWebView){
            ((XWebView) mWeb).findNext(forward);
        }
    }

    public void fanyi() {
        WebUtils.fanyi(mWeb);
    }

    public void getHtml(TextListener textListener) {
        mWeb.getHtml(textListener);
    }

    /**
     * The URL is read before kill(), because getUrl() goes through mWeb, which kill() sets to
     * null. The resource dialog is discarded because its listener belonged to the old web view.
     */
    @Override
    public void reload() {
        if(nResListDialog != null){
            nResListDialog.kill();
            nResListDialog = null;
        }
        nConfigItem.reloadDefaultSetup();
        String url = getUrl();
        kill();
        inin();
        ininFindListener();
        load(url);
    }

    @Override
    public void addBookmark() {
        RecordUtils.addWebBookmark(ctx,getTitle(),getUrl(),null);
    }

    public void resume() {
        mWeb.onResume();
    }

    @Override
    public void onPause() {
        mWeb.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWeb.onResume();
        // The resource dialog is reopened when it still exists but is no longer showing.
        if(nResListDialog != null){
            if(!nResListDialogRunState){
                showResListDialog();
            }
        }
    }

    @Override
    public void onDestroyView() {
        mWebFrame.removeAllViews();
        mWeb.kill();
        mWeb = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(nVideoList != null){
            nVideoList.clear();
            nVideoList = null;
        }
    }
}
