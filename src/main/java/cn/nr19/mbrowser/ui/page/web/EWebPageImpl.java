/*
 * Builds a web page container from a layout with a swipe-to-refresh wrapper, a progress bar, a
 * head bar and a draggable slide that resizes the web frame. The constructor inflates the views
 * first, then takes the web core id from the activity and creates a default EWebConfig, which
 * setConfig can replace. change() fills the page info from whichever of the two web views is set,
 * checking web1 before web2. It publishes that info through App.change only once a URL exists.
 */
package cn.nr19.mbrowser.ui.page.web;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.event.OnTouchEvent;
import cn.nr19.mbrowser.ui.page.core.OnChildPageEvent;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.web.YstoolsView.YEmView;
import cn.nr19.mbrowser.ui.page.web.web.core.c.WebHelper;
import cn.nr19.mbrowser.ui.page.web.web.core.web1.MWebView;
import cn.nr19.mbrowser.ui.page.web.web.core.web2.X5WebView;

public class EWebPageImpl extends Page {

    //View
    protected FrameLayout mMoreFrame,mMoreContentFrame,mWebViewFrame;
    protected LinearLayout mWebFrame;
    protected SwipeRefreshLayout mSwipeRefresh;
    protected View mRoot,mMoreSlide;
    protected ProgressBar mProgress;
    public OnChildPageEvent mChildListene;
    private YEmView mEm;

    protected int Core;
    public void setCore(int core) {
        Core = core;
    }

    public WebHelper nWebHelper;
    protected MWebView web1;
    protected X5WebView web2;

    protected long urlLoadTime ;//加载页面的时间

    protected EWebConfig nConfig;

    /**
     * Core comes from the activity's current setting, and setCore can override it after
     * construction.
     */
    public EWebPageImpl(@androidx.annotation.NonNull MainActivity activity) {
        super(activity);

        initView();

        Core = activity.nWebviewCore;
        nConfig = new EWebConfig();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        mRoot = View.inflate(ctx,R.layout.eweb,null);

        setView(mRoot);

        mProgress = mRoot.findViewById(R.id.progress);

        //刷新控件
        mSwipeRefresh = mRoot.findViewById(R.id.swipe);

        // A pull reloads through nWebHelper when one is set, then stops the spinner at once and
        // disables the gesture. Each pull therefore works once until the refresh view is enabled
        // again.
        mSwipeRefresh.setOnRefreshListener(() -> {
            if(nWebHelper!=null){
                nWebHelper.reload();
            }
            mSwipeRefresh.setRefreshing(false);
            mSwipeRefresh.setEnabled(false);
        });

        mWebFrame = mRoot.findViewById(R.id.webFrame);
        mWebViewFrame = mRoot.findViewById(R.id.webFrame2);
        mMoreFrame = mRoot.findViewById(R.id.moreFrame);
        mMoreContentFrame = mRoot.findViewById(R.id.moreContentFrame);
        mMoreSlide = mRoot.findViewById(R.id.moreSlide);

        mMoreSlide.setClickable(true);
        // A vertical drag sets the web frame's height to the pointer's raw screen Y, so the
        // frame's bottom follows the finger. The cast requires the frame's layout params to be
        // RelativeLayout params.
        mMoreSlide.setOnTouchListener(new OnTouchEvent(new OnTouchEvent.Listener(){
            @Override
            public void vertical(View v, float type, float y, float vy, float offsetY) {
                super.vertical(v, type, y, vy, offsetY);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebFrame.getLayoutParams();
                params.height = (int) event.getRawY();
                mWebFrame.setLayoutParams(params);
            }
        }));
    }

    public void setConfig(EWebConfig config){
        nConfig = config;
    }

    public EWebConfig getConfig(){
        return nConfig;
    }

    /**
     * Refreshes nPageInfo from the active web view. When a child listener is attached, only the
     * current progress is forwarded to it and nothing is read from the web views.
     */
    protected void change(){
        if(mChildListene!=null){
            mChildListene.progress(nPageInfo.progress);
            return;
        }
        if(nPageInfo == null){
            return;
        }
        if(web1 != null){
            nPageInfo.name = web1.getTitle();
            nPageInfo.url = web1.getUrl();
            nPageInfo.progress = web1.getProgress();
        }else if(web2 != null){
            nPageInfo.name = web2.getTitle();
            nPageInfo.url = web2.getUrl();
            nPageInfo.progress = web2.getProgress();
        }
        // A null title or URL becomes an empty string. Only a non-null URL leads to App.change, so
        // a page with no URL yet is not published.
        if(nPageInfo.name == null){
            nPageInfo.name = "";
        }
        if(nPageInfo.url == null){
            nPageInfo.url = "";
        }else{
            App.change(nPageInfo);
        }
    }

    @Override
    public void onStart() {

    }

    public void hideHeadBar(boolean hide){
        if ( hide ){
            mRoot.findViewById(R.id.headbar).setVisibility(View.GONE);
        }else {
            mRoot.findViewById(R.id.headbar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the active web view, with web1 taking precedence, or null when neither has been
     * created.
     */
    public View getWeb(){
        if ( web1 != null ){
            return web1;
        }else if ( web2 != null){
            return web2;
        }
        return null;
    }
}
