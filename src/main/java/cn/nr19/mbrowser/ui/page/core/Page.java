/*
 * Base for browser pages: it inflates a layout with content, error and loading frames, and keeps a
 * PageInfo describing the page. inin sets the window and page positions plus the host keyword,
 * then calls the subclass's onStart. ready runs once: it shows the content, publishes PageInfo
 * through App.change and posts load to the UI thread. page_loadend and page_loadErr switch which
 * of the three frames is visible.
 */
package cn.nr19.mbrowser.ui.page.core;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.J;

@SuppressLint("ViewConstructor")
public abstract class Page extends FrameLayout {

    public MainActivity ctx;
    private View mView;
    public FrameLayout m_page_content;
    public FrameLayout m_page_loaderr;
    public FrameLayout m_page_loading;
    public PageInfo nPageInfo;
    public PageHost nPageHost;
    public View.OnTouchListener nTouchListener;
    private boolean isReady;

    public Page(@NonNull MainActivity context) {
        super(context);
        ctx = context;
        // The layout is inflated into this view, so the three frames are children of the page
        // itself.
        mView = View.inflate(context, R.layout.page,this);
        m_page_content = mView.findViewById(R.id.content);
        m_page_loaderr = mView.findViewById(R.id.loaderr);
        m_page_loading = mView.findViewById(R.id.loading);
        this.nPageInfo = new PageInfo();
        this.nPageInfo.hasRefresh = true;
        this.nPageInfo.u1 = -1;
    }

    public void inin(PageHost host,int pos_win,int pos_page) {
        this.nPageInfo.pos_win = pos_win;
        this.nPageInfo.pos_page = pos_page;
        // A null host is replaced with an empty PageHost, so nPageHost is set after every inin.
        this.nPageHost = host==null?new PageHost():host;
        nPageInfo.keyword = nPageHost.keyword;
        // A non-empty keyword also becomes the page name.
        if(!J.empty(nPageInfo.keyword)) {
            getPageInfo().name = nPageHost.keyword;
        }
        // onStart runs only after the positions and keyword are set, so subclasses can read them
        // there.
        onStart();
    }

    protected abstract void onStart();



    /**
     * Swapping in new content also switches the page to the loaded state.
     */
    public void setView(View view) {
        m_page_content.removeAllViews();
        m_page_content.addView(view);
        page_loadend();
    }

    public PageInfo getPageInfo() {
        return nPageInfo;
    }

    //准备好
    public void ready() {
        // The flag is never cleared, so later calls do nothing and load is posted at most once per
        // page.
        if(isReady) return;
        isReady = true;
        page_loadend();
        App.change(getPageInfo());
        ctx.runOnUiThread(()->{
            load();
        });
    }

    //暂停
    public void pause() {

    }

    //加载
    public void load(){}

    //重新加载
    public void reload(){}

    // 销毁
    public void clear() {

    }

    // 完成加载状态
    public void page_loadend() {
        ctx.runOnUiThread(()->{
            m_page_loading.setVisibility(GONE);
            m_page_loaderr.setVisibility(GONE);
            m_page_content.setVisibility(VISIBLE);
        });
    }

    // 加载失败状态
    public void page_loadErr(String msg) {
        App.change(getPageInfo());
        // After kill, mView is null: the state is still published, but the frames are left
        // unchanged.
        if(mView==null) return;
        if((TextView)mView.findViewById(R.id.errmsg)!=null)
            ((TextView)mView.findViewById(R.id.errmsg)).setText(msg);
        m_page_loading.setVisibility(GONE);
        m_page_content.setVisibility(GONE);
        m_page_loaderr.setVisibility(VISIBLE);
    }



    // 加入书签
    public void addBookmark() {

    }

    public void kill() {
        mView = null;
    }

    // 返回
    public void resume() {
        App.change(nPageInfo);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        nTouchListener = l;
        // The listener is also kept in nTouchListener so it can be read back later.
        super.setOnTouchListener(l);
    }

    /**
     * 设置页面位置
     */
    public void setPagePosition(int win,int page) {
        nPageInfo.pos_win = win;
        nPageInfo.pos_page = page;
    }

    public boolean canSlide(float x,float y) {
        return true;
    }
}
