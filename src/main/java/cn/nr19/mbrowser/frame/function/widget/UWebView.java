/*
 * Wraps an MWebView in a swipe-to-refresh layout with a progress bar, so a restricted web view can
 * be embedded in another view. Callers set the public flags nDisplayProgress and nDownRefresh,
 * call inin once, then call load. The flags are read inside inin and again in the callbacks. kill,
 * resume and pause dereference views that only inin creates. Scroll callbacks from the web view
 * switch pull-to-refresh off mid-page and back on at the top. Link navigations go to Manager.load,
 * and colour and completion events are forwarded to the WebEvent given in the constructor.
 */
package cn.nr19.mbrowser.frame.function.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.page.webview.WebConfigItem;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.frame.page.webview.web.MWebView;
import cn.nr19.u.event.OnTouchType;

import java.util.Map;

public class UWebView extends FrameLayout {

    /**
     * Swipe container that hosts the web view; it is disabled entirely when nDownRefresh is false
     * at inin time.
     */
    SwipeRefreshLayout mSwitch;
    ProgressBar mProgress;
    MWebView mWeb;
    /**
     * nDisplayProgress is checked on every progress callback, so it can change after inin; the
     * refresh listener is attached only if nDownRefresh was true during inin.
     */
    public boolean nDisplayProgress;
    public boolean nDownRefresh;
    /**
     * Last URL and headers passed to load, reused by the refresh listener to repeat the same
     * request; both are null until load is first called.
     */
    public String nUrl;
    public Map<String,String> nHead;

    /**
     * Receives forwarded colour and completion events; the callbacks call it without a null check,
     * so it must be non-null.
     */
    WebEvent nEvent;

    public UWebView(Context context,WebEvent event) {
        super(context);
        nEvent = event;
    }


    public void inin(){
        View.inflate(getContext(), R.layout.uweb,this);

        mSwitch = findViewById(R.id.uweb_swipe);
        mProgress = findViewById(R.id.uweb_progress);

        if (!nDownRefresh) {
            mSwitch.setEnabled(false);
        }else {
            mSwitch.setOnRefreshListener(()->{
                load(nUrl,nHead);
            });
        }
        mProgress.setVisibility(GONE);


        mWeb = new MWebView(getContext());
        // Starts from the default setup, then disables downloads, sets no-record mode and clears
        // enableThirdUrl before the config is applied.
        WebConfigItem config = new WebConfigItem();
        config.reloadDefaultSetup();
        config.enableDownload = false;
        config.enableNoRecord = true;
        config.enableThirdUrl = false;
        mWeb.ininConfig(config);
        mWeb.inin(new WebEvent(){
            @Override
            public void scroll(float x, float y) {
                super.scroll(x, y);
                // Any scroll disables refresh, so a downward drag in the middle of the page
                // scrolls instead of refreshing; scrollToTop turns it back on.
                if (nDownRefresh) mSwitch.setEnabled(false);
            }

            @Override
            public void scrollToTop() {
                if (nDownRefresh) mSwitch.setEnabled(true);
            }
            @Override
            public void colorChanged(int bagColor, int textColor) {
                nEvent.colorChanged(bagColor, textColor);
            }

            @Override
            public boolean startLoad(View view, String url) {
                // Returning true claims the navigation: the URL is opened through Manager rather
                // than inside this embedded view.
                Manager.load(url);
                return true;
            }

            @Override
            public void complete() {
                super.complete();
                nEvent.complete();
            }

            @Override
            public void onProgressChanged(View view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown only below 95, e.g. 60 shows at 60 while 95 or 100 hides it,
                // and it stays hidden whenever nDisplayProgress is false.
                if (nDisplayProgress && newProgress < 95) {
                    mProgress.setVisibility(VISIBLE);
                    mProgress.setProgress(newProgress);
                }else {
                    mProgress.setVisibility(GONE);
                }
            }
        });
        mSwitch.addView(mWeb);

    }

    public void load(String url, Map<String,String> head){
        nUrl = url;
        nHead = head;
        mWeb.loadUrl(url,head);
    }

    public MWebView get(){
        return mWeb;
    }

    /**
     * Detaches the web view from the layout before telling it to release itself.
     */
    public void kill(){
        mSwitch.removeAllViews();
        mWeb.kill();
    }

    public void resume() {
        mWeb.onResume();
    }

    public void pause() {
        mWeb.onPause();
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        super.setOnTouchListener(touchListener);
        if (get() != null)
            get().setOnTouchListener(touchListener);
    }

    /**
     * 判断是否允许接管滑动事件
     */
    public boolean allowPatentSlide(OnTouchType type) {
        // The touch type is ignored; the answer comes from the web view, or false before inin
        // creates it.
        if (mWeb != null) return mWeb.allowPatentSlide();
        return false;
    }
}
