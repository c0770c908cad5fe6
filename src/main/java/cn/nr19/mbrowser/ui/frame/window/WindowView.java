/*
 * Manages one window's pages as a linear history shown in a swipeable MViewPager. Adding a page
 * removes every page after the current one, appends the new page and selects it. Changing the
 * current page pauses the old page, resumes the new one, updates whether sliding is allowed and
 * notifies the listener. A touch handler attached to every added page decides, per gesture,
 * whether the pager may slide. Back and forward first try the web history of an EWebPage, then
 * move between pages.
 */
package cn.nr19.mbrowser.ui.frame.window;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.app.core.event.OnTouchEvent;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.or.viewpager.MViewPager;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.core.PageAdapter;
import cn.nr19.mbrowser.ui.page.core.PageHost;
import cn.nr19.mbrowser.ui.page.core.PageInfo;
import cn.nr19.mbrowser.ui.page.home.HomePage;
import cn.nr19.mbrowser.ui.page.web.EWebPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个窗口内的页面管理
 * 负责管理多个页面
 * 包括Pager的管理 滑动
 */
@SuppressLint("ViewConstructor")
public class WindowView extends FrameLayout {
    private MainActivity ctx;
    private OnWindowViewEvent nListener;
    private MViewPager mViewPager;
    private PageAdapter nPageAdapter;
    /**
     * Index of the current page in nPageAdapter. It starts at 0.
     */
    private int nCutPage;
    /**
     * This window's index, passed to each page when it is added.
     */
    public int PAGE_INDEX;

    public WindowView(MainActivity context, OnWindowViewEvent mListener){
        super(context);
        ctx = context;
        nListener = mListener;
        init();
    }

    /**
     * Attached to every page in add.
     */
    private OnTouchEvent nTouchListener = new OnTouchEvent(new OnTouchEvent.Listener() {
        @Override
        public void down(View v, float x, float y) {
            // 说明可以滑动 交给viewpage滑动
            mViewPager.setSlide(canSlide(x,y));
        }

        @Override
        public void up(View v, float x, float y) {
            // After the gesture, slide permission returns to the current page's banSlide flag,
            // overriding the choice made on down.
            rePageInfo();
            nListener.refreshNavPosition();
        }

        @Override
        public void move(View v, float x, float y, float mx,float lx, float my,float ly, float mxPx,float myPx) {

        }

        @Override
        public void onclick(View v, float x, float y) {

        }
        private boolean Touch2ViewChange;
        /**
         * myPx 为作用到 window 改变高度 非底部有触模则不改改
        */
        @Override
        public void vertical(View v, float x, float y, float mxPx, float myPx) {

            // Vertical drags move the nav only when touch2Bomu is on and the nav is not fixed. A
            // set Touch2ViewChange flag swallows exactly one call.
            if ( App.touch2Bomu == false ) return;

            if ( Touch2ViewChange ){
                Touch2ViewChange = false;
                return;
            }

            if ( ctx.In.isFixNavPosition == true ) return;

            // 触摸时改变底部按钮高度
            nListener.onNavTouchPositionChange(myPx);
        }

        @Override
        public void startSlide(View v, float x, float y, int slType) {
            // 滑动屏幕
            if ( slType == 1 ) {
                // A slType 1 slide is blocked on the last page.
                if ( nCutPage == nPageAdapter.size() - 1 ) {
                    mViewPager.setSlide(false);
                    return;
                }
            }

            // 方向不正确的时候禁止页面滑动
            if ( MSetupUtils.getSlidescreenBackAnForwort() == 1) {
                if ( slType == 1 && x < MyApp.winInfo.width / 2){
                    mViewPager.setSlide(false);
                } else if ( slType == 2 && x > MyApp.winInfo.width / 2) {
                    mViewPager.setSlide(false);

                } else {
                    mViewPager.setSlide(true);
                }
            }

        }

        @Override
        public void horizontal(View v, float x, float y, float mxPx, float myPx) {

        }

        @Override
        public void onTouch(View v, MotionEvent event) {

        }
    });

    /**
     * 获得 window 中所有页面
     */
    public List<Page> getAllPage() {
        List<Page> backPage = new ArrayList<>();

        for (PageAdapter.PageData data: nPageAdapter.getList()) {
            if ( data.page != null ){
                backPage.add(data.page);
            }
        }
        return backPage;
    }



    public void init(){
        mViewPager = new MViewPager(ctx);

        mViewPager.setId(R.id.pager);

        nPageAdapter = new PageAdapter();

        mViewPager.setAdapter(nPageAdapter);

        mViewPager.setShadow();

        mViewPager.setSlideTrans();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                reCutPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });



        addView(mViewPager);

    }

    public void setWinIndex(int nIndex){
        PAGE_INDEX = nIndex;
    }


    /**
     * Sets the adapter's position, then the pager item. The explicit reCutPage call is harmless if
     * the page listener already ran, because reCutPage returns early when the index is unchanged.
     */
    public void setCutPage(int nCutPosition) {
        nPageAdapter.nCutPosition = nCutPosition;
        mViewPager.setCurrentItem(nCutPosition);
        reCutPage(nCutPosition);
    }

    /**
     * 切换当前页面：暂停旧页面，恢复新页面
     */
    private void reCutPage(int nCutPage) {
        // Ignores indexes past the end, -1, and the index already current.
        if (nCutPage >= nPageAdapter.size() || nCutPage == -1)return;
        if (this.nCutPage == nCutPage)return;

        nPageAdapter.get(this.nCutPage).pause();
        this.nCutPage = nCutPage;
        nPageAdapter.get(this.nCutPage).resume();

        rePageInfo();

        nListener.refreshWindowList();
    }

    public int getCutPageIndex() {
        return nCutPage;
    }

    public Page getCutPageItem() {
        return nPageAdapter.get(nCutPage);
    }


    public void load_home() {
        add(new HomePage(ctx), null, null);
    }

    /**
     *
     * @param mPage
     * @param nHost
     * @param nListener   辅助参数 页面添加完成后回调 true
     */
    @SuppressLint("ClickableViewAccessibility")
    public void add(Page mPage, PageHost nHost, OnBooleanEvent nListener){
        // Posted to the UI thread, so it can be called from any thread. The callback runs only
        // after the new page has been selected. A null page returns before the callback is
        // invoked.
        ctx.runOnUiThread(() -> {


            if (mPage == null)return;

            int nCPage = nCutPage;

            // 当前页不是最后一页时 删除其后的页面
            while ( nPageAdapter.size() - 1 > nCPage){
                nPageAdapter.del(nPageAdapter.size()-1);
            }


            nPageAdapter.add(mPage);



            // Tells the page its host, window index and position within the window.
            mPage.inin(nHost,PAGE_INDEX, nPageAdapter.size()-1);

            mPage.setPagePosition(PAGE_INDEX, nPageAdapter.size()-1);

            mPage.setOnTouchListener(nTouchListener);

            setCutPage(nPageAdapter.size()-1);

            if ( nListener != null )
                nListener.end(true);


        });
    }



    public PageInfo getPageInfo() {
        if ( getCutPageItem() == null ) return null;
        return getCutPageItem().getPageInfo();
    }

    /**
     * 根据当前页面信息决定是否允许滑动
     */
    public void rePageInfo(){
        // Without a current page, the pager's slide setting is left unchanged.
        if ( getCutPageItem() == null ) return;
        if (getCutPageItem().nPageInfo.banSlide){
            mViewPager.setSlide(false);
        } else {
            mViewPager.setSlide(true);
        }

    }

    /**
     * Decides on touch-down whether the pager may slide.
     */
    private boolean canSlide(float x, float y) {

        // 判断当前屏幕滑动模式
        int mSlide = MSetupUtils.getSlidescreenBackAnForwort();

        // 全局关闭
        if ( mSlide == 3 ) return false;

        if ( mSlide == 2 ) return false;


        // 从屏幕边缘开始时允许 view pager 滑动
        if (x < 20  || x >  MyApp.winInfo.width - 20  ) return true;


        if ( getCutPageItem() == null ) return true;

        // Otherwise the current page decides from the touch position.
        return getCutPageItem().canSlide(x,y);
    }

    /**
     * True when an earlier page exists, or when the current page is an EWebPage that can go back.
     */
    public boolean canBack() {
        if ( nCutPage > 0 )
            return true;

        if ( getCutPageItem() instanceof EWebPage  ) return ((EWebPage)getCutPageItem()).canBack();
        return false;
    }

    public boolean canForward() {

        if ( nCutPage < nPageAdapter.size() - 1 )
            return true;

        if ( getCutPageItem() instanceof EWebPage  ) return ((EWebPage)getCutPageItem()).canForward();

        return false;
    }

    /**
     * Web history takes priority over switching pages. Returns false only when neither can go
     * back.
     */
    public boolean goBack() {

        // 网页可返回时 先返回
        if ( getCutPageItem() instanceof EWebPage  ){
            EWebPage mWebPage = ((EWebPage)getCutPageItem());
            if ( mWebPage.canBack()){
                mWebPage.goBack();
                return true;
            }
        }

        if ( nCutPage > 0 ) {
            setCutPage(nCutPage - 1);
            return true;
        }
        return false;
    }

    public void goForward(){
        // 网页可以前进
        if ( getCutPageItem() instanceof EWebPage  ){
            EWebPage mWebPage = ((EWebPage)getCutPageItem());
            if ( mWebPage.canForward()){
                mWebPage.goForward();
                return ;
            }
        }

        // Moves to the next page only if one exists; otherwise does nothing.
        if ( nPageAdapter.size() > nCutPage + 1 ) {

            setCutPage(nCutPage + 1);
        }
    }

    public void reload(){
        getCutPageItem().reload();
    }


    /**
     * Calls kill on every page in the adapter.
     */
    public void kill() {

        for (PageAdapter.PageData data: nPageAdapter.getList()) {
            data.page.kill();
        }

    }

    public int size() { return nPageAdapter.size(); }

}
