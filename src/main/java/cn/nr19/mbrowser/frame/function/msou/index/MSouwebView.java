/*
 * Shows a keyword search as tabbed, swipeable web pages, one per engine of type 4, each loading
 * the engine URL with the keyword filled in. inin adds the pages on a delayed post and then
 * resumes the first one. Pages start paused, are resumed when selected, are paused while the pager
 * settles and are resumed when it is idle. A shared touch handler asks the current web view
 * whether it allows sliding, and setHasSlide then gives the swipe to the pager or to the parent,
 * whose answer allowPatentSlide returns.
 */
package cn.nr19.mbrowser.frame.function.msou.index;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.frame.function.msou.core.MSouItem;
import cn.nr19.mbrowser.frame.function.widget.UWebView;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.mbrowser.frame.page.impl.OnChildPageEvent;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.J;

/**
 *  多窗口快速搜索
 */
public class MSouwebView extends ChildView {


    /**
     * Holds one page per engine, each view a UWebView; getWeb and the lifecycle methods cast page
     * views to it.
     */
    private UViewPagerAdapter nPageAdapter;

    public MViewPager mPager;

    /**
     * Result of the last setHasSlide call, returned by allowPatentSlide; false until a horizontal
     * move is seen.
     */
    private boolean allowPatentSlide;
    private int nCurPage;
    public SlidingTabLayout mTab;

    public MSouItem mItem;


    public MSouwebView(Activity ctx) {
        super(ctx);
    }

    @Override
    protected void init() {

        inflate(getContext(), R.layout.msou_index_webs, this);

        mTab = findViewById(R.id.tab);
        mPager = findViewById(R.id.pager);
        mPager.setSlide(true);

        nPageAdapter = new UViewPagerAdapter();

        mPager.setAdapter(nPageAdapter);

        mTab.setViewPager(mPager);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // New pages are paused when added, so a page starts running once it is selected.
                nCurPage = i;
                UWebView view = getWeb(nCurPage);
                if (view == null){
                    return;
                }
                view.get().onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 2 is ViewPager's settling state and 0 its idle state: the current page
                // pauses while the pager animates and resumes once it stops. nCurPage is updated
                // in onPageSelected.
                if (state == 2) {
                    getWeb(nCurPage).get().onPause();
                } else if (state == 0) {
                    getWeb(nCurPage).get().onResume();
                }
            }
        });

    }

    public UWebView getWeb(int index) {
        return (UWebView) nPageAdapter.getItem(index).view;
    }

    /**
     * Returns null when the index is past the last page, for example before inin's delayed post
     * has added any pages.
     */
    public View getCurView() {
        if (nCurPage >= nPageAdapter.getCount()) {
            return null;
        }
        return nPageAdapter.getItem(nCurPage).view;
    }


    public void inin(MSouItem mItem, PageItem pItem, OnChildPageEvent event) {
        super.inin(pItem, event);
        this.mItem = mItem;
        // Engines are added after a 100 ms post, and the first page is resumed 500 ms after that.
        // ready is signalled once every engine has been passed to addEngine.
        App.getHandler().postDelayed(()->{
            for (NrzItem engen:mItem.engines) {
                addEngine(engen);
            }
            event.ready();
            App.getHandler().postDelayed(()->{
                nCurPage = 0;
                UWebView view = nPageAdapter.getCount() > 0 ? getWeb(nCurPage) : null;
                if (view == null){
                    return;
                }
                view.get().onResume();
            }, 500);


        },100);

    }

    /**
     * Only type 4 engines become pages; others are ignored.
     */
    public void addEngine(NrzItem info) {
        if (info.type != 4) {
            return;
        }
        String url = info.value;

        // Only the first placeholder found, in this order, is replaced, at every occurrence. ***
        // is tested before ** so that a triple is not replaced as a double with one star left
        // over. For example, q=%s with keyword cat becomes q=cat.
        if (url.contains("#KEY#")) {
            url = url.replace("#KEY#", nPageItem.keyword);
        } else if (url.contains("%key%")) {
            url = url.replace("%key%", nPageItem.keyword);
        } else if (url.contains("%s")) {
            url = url.replace("%s", nPageItem.keyword);
        } else if (url.contains("%@")) {
            url = url.replace("%@", nPageItem.keyword);
        } else if (url.contains("***")) {
            url = url.replace("***", nPageItem.keyword);
        } else if (url.contains("**")) {
            url = url.replace("**", nPageItem.keyword);
        }

        WebEvent event = new WebEvent();
        UWebView webView = new UWebView(getContext(), event);
        webView.nDisplayProgress = true;
        webView.nDownRefresh = true;
        webView.inin();

        // The shared touch handler decides on each move whether the pager or the parent takes the
        // swipe.
        webView.setOnTouchListener(touchEvent);
        // Reports a finished load to the page event once for each engine added.
        nEvent.loadEnd(true,null);

        String name = info.name;
        if (J.empty(name)) {
            name = "未命名";
        }
        nPageAdapter.add(new UViewPagerItem(webView, name));
        mTab.addNewTab(name);
        // Paused before loading, so a background page does not run until it is selected.
        webView.get().onPause();
        webView.load(url, null);

    }


    public void kill() {
        // Pager views are removed first, then each web view is killed.
        mPager.removeAllViews();
        for (UViewPagerItem ite:nPageAdapter.getList()){
            if (ite.view != null) {
                ((UWebView)ite.view).kill();
            }
        }
    }


    public void resume() {
        for (UViewPagerItem ite:nPageAdapter.getList()){
            if (ite.view != null) {
                ((UWebView)ite.view).resume();
            }
        }
    }

    public void pause() {
        for (UViewPagerItem ite:nPageAdapter.getList()){
            if (ite.view != null) {
                ((UWebView)ite.view).pause();
            }
        }
    }

    /**
     * Chooses who handles a horizontal swipe once the web view allows it: on the first page a
     * swipe toward the right goes to the parent, on the last page a swipe toward the left does,
     * and anywhere else the pager takes it. With a single page the first-page rule applies, so
     * toLeft still goes to the pager.
     */
    private void setHasSlide(boolean b, OnTouchType type) {
        if (!b) {
            allowPatentSlide = false;
            mPager.setSlide(false);
        } else {
            if (nCurPage == 0) {
                if (type == OnTouchType.toRight) {
                    mPager.setSlide(false);

                    allowPatentSlide = true;
                } else {
                    mPager.setSlide(true);
                      allowPatentSlide = false;
                }
            } else if (nCurPage == nPageAdapter.getCount() - 1) {
                if (type == OnTouchType.toLeft) {
                    mPager.setSlide(false);
                    allowPatentSlide = true;
                } else {
                    mPager.setSlide(true);
                      allowPatentSlide = false;
                }
            } else {
                mPager.setSlide(true);
                allowPatentSlide = false;
            }
        }
    }

    @Override
    public boolean allowPatentSlide(OnTouchType type) {
        return allowPatentSlide;
    }


    private OnTouchEvent touchEvent = new OnTouchEvent(new OnTouchEvent.Listener() {
        @Override
        public void down(View v, float x, float y) {
            // Pager sliding is off from touch down until a horizontal move decides.
            super.down(v, x, y);
            mPager.setSlide(false);

        }

        @Override
        public void horizontal(View v, float x, float y, float dx, float dy) {
            super.horizontal(v, x, y, dx, dy);
            // Asks the current web view whether it lets its parent slide, passing the detected
            // direction.
            if (getCurView() instanceof UWebView) {
                setHasSlide(((UWebView) getCurView()).allowPatentSlide( touchEvent.type), touchEvent.type);
            }
        }

        @Override
        public void onTouch(View _this, MotionEvent event) {
            super.onTouch(_this, event);
            // Forwards raw events to the listener set on this view, if there is one.
            if (nTouchListener != null) {
                nTouchListener.onTouch(_this,event);
            }

        }
    });

    public void reload() {

    }

}
