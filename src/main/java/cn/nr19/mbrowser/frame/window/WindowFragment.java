/*
 * Hosts a browser window's pages in a Vp pager and turns horizontal gestures into back and forward
 * moves. addPage drops every page after the current one and appends the new one, like a history
 * list. goBack and goForward try WebPage history before moving between pages. The pager's own
 * swiping stays off, and a single OnTouchEvent, handed to every page in addPage, reports drags.
 * onHorizontal enables swiping through enableTouchSlide only when AppConfig.touchEnableMode and
 * the history in that direction allow it. In image slide mode the drag instead slides an arrow
 * image in from the edge, and onUp navigates once it is fully shown. Vertical drags go to the
 * listener to move the navigation bar.
 */
package cn.nr19.mbrowser.frame.window;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.nr19.mbrowser.frame.page.home.HomePage;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.mbrowser.frame.page.impl.PageType;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.mbrowser.frame.window.vp2.Vp;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.Fun;

public class WindowFragment extends Fragment {

    private View mRoot;
    //上下文变量
    private UiActivity ctx;
    private WindowAdapter nPagerAdapter;
    //初始化完成回调
    public OnBooleanEvent nInitListener;
    //窗口事件监听
    private OnWindowListener nListener;
    //当前数据对象
    protected Page nCur;
    //当前显示页
    private int nCurrPage;
    private ViewPager2CoverTransformer nCoverTransformer;
    public Vp mViewPager;
    //最后点击事件
    private OnTouchEvent nTouchEvent;
    //启图片滑动
    private boolean enableImageSlideMode = true;
    //滑动图标
    private ImageView mLeftSlideImage;
    private ImageView mRightSlideImage;
    //滑动图标宽度
    private int nSlideImageWidth;
    /**
     * True while an image slide gesture is active; enableTouchSlide(false) and vertical drags
     * clear it.
     */
    private boolean isSlideIng = false;
    /**
     * Copied from the current PageItem's disableTouchScroll on page select and on each press; when
     * true, onHorizontal ignores horizontal drags.
     */
    private boolean closeScroll;
    //是否固定导航
    private boolean fixedNavigation;
    @Override
    public void onAttach(@NonNull Context context) {
        // The host must be a UiActivity, or this cast throws ClassCastException.
        ctx = (UiActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        if (App.aty == null) {
            App.aty = ctx;
        }
        mRoot = inflater.inflate(R.layout.window_main,null);
        // Window info is reloaded when missing because its width and height are read below, for
        // example by the shadow view.
        if (App.getWinInfo() == null){
            ctx.reloadStaticSetup();
        }
        mViewPager = (Vp) mRoot.findViewById(R.id.viewpager);
        //去除回弹效果
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Each press turns the pager's swiping off, so it only intercepts a gesture after
        // enableTouchSlide turns user input back on.
        mViewPager.setOnInterceptTouchEvent(motionEvent -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                enableTouchSlide(false, nTouchEvent.type);
            }
            return mViewPager.isUserInputEnabled();
        });
        nPagerAdapter = new WindowAdapter(this);
        mViewPager.setAdapter(nPagerAdapter);
        mViewPager.registerOnPageChangeCallback(new Vp.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // A page change ends any slide and turns pager swiping off again.
                enableTouchSlide(false, null);
                nCurrPage = position;
                // Refreshes nCur for the new position before it is read below.
                cur();
                if (nCur != null && nCur.nPageItem != null) {
                    ctx.onPageChange(nCur.nPageItem);
                    closeScroll = nCur.nPageItem.disableTouchScroll;
                    // The home page pins the navigation and scrolls it to the top; other pages let
                    // vertical drags move it.
                    if (cur() instanceof HomePage){
                        fixedNavigation = true;
                        ctx.getNav().scrollTop(0);
                    }else{
                        fixedNavigation = false;
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //增加自定义的切换效果
        nCoverTransformer = new ViewPager2CoverTransformer();
        // One shadow view is shared: the transformer attaches it to whichever page is sliding out
        // and removes it when the swipe settles at position 0.
        nCoverTransformer.setShadowView(new ViewPager2LeftShadowView(getContext()));
        mViewPager.setPageTransformer(nCoverTransformer);
        mLeftSlideImage = (ImageView) mRoot.findViewById(R.id.leftImage);
        mRightSlideImage= (ImageView) mRoot.findViewById(R.id.rightImage);
        // The arrow images rest at a margin of minus this width, hidden past the edge, and are
        // fully shown at margin 0.
        nSlideImageWidth = Fun.dip2px(ctx,35);
        // Builds nTouchEvent, which the intercept handler above reads and addPage hands to each
        // page.
        ininTouch();
        return mRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fires the init callback once with true on the first start, then clears it so later
        // starts skip it.
        if (nInitListener != null) {
            nInitListener.end(true);
        }
        nInitListener = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Must be called before touches arrive, since vertical drags and onUp call nListener directly.
     */
    public void inin(OnWindowListener listener){
        nListener = listener;
    }


    private void ininTouch() {
        //主要对Vp的内容滑动进行处理
        nTouchEvent = new OnTouchEvent(new OnTouchEvent.Listener() {
            @Override
            public void down(View view, float x, float y) {
                // The scroll lock and the image slide setting are re-read on every press, so
                // config changes apply from the next gesture.
                if (nCur != null){
                    closeScroll = nCur.nPageItem.disableTouchScroll;
                }else{
                    closeScroll = false;
                }
                enableImageSlideMode = AppConfig.enableImageSlideMode;
                enableTouchSlide( false, nTouchEvent.type);
            }

            @Override
            public void up(View view, float x, float y) {
                onUp(nTouchEvent.type);
            }
            @Override
            public void vertical(View V, float x, float y,float unitX, float unitY) {
                // Moves the navigation by unitY unless navigation is fixed, either globally in
                // AppConfig or by the home page.
                if (!AppConfig.fixedNavigation){
                    if (!fixedNavigation){
                        nListener.onNavTouchPositionChange(unitY);
                    }
                }
                isSlideIng = false;
            }
            @Override
            public void horizontal(View V, float x, float y,float unitX, float unitY) {
                onHorizontal(nTouchEvent.type, x, y, unitX, unitY);
            }

            @Override
            public void startSlide(View V, float x, float y, OnTouchType type) {
                super.startSlide(V, x, y, type);
            }

            @Override
            public void onTouch(View V, MotionEvent event) {
                mViewPager.isUserInputEnabled();
            }
        });
        // Sets the trigger distances once nTouchEvent exists.
        ininTouchEventReachLength();
    }

    // 是否啟用Vp滑動
    public void enableTouchSlide(boolean slide, OnTouchType type){
        // In image slide mode a slide only sets isSlideIng, leaving the pager off so the arrows
        // move instead of pages. Otherwise a WebPage turns image mode on for this gesture when it
        // has history in the drag direction, and pager swiping is enabled only if it did not.
        if (slide){
            if (enableImageSlideMode){
                isSlideIng = true;
            }else{
                if (nCur instanceof WebPage){
                    // For example, dragging toward the left on a WebPage that can go forward
                    // switches image mode on. It stays on until the next press reloads it from
                    // AppConfig.
                    enableImageSlideMode = (type == OnTouchType.toLeft && ((WebPage) nCur).canGoForward()) || (type == OnTouchType.toRight && ((WebPage) nCur).canGoBack());
                }
                mViewPager.setUserInputEnabled(!enableImageSlideMode);
            }
        }else{
            isSlideIng = false;
            mViewPager.setUserInputEnabled(false);
        }
    }


    /**
     * The reach length is a percentage of window width; for example, width 1080 and
     * touchEnablePercentage 10 give 108 px for both values.
     */
    public void ininTouchEventReachLength(){
        //触发水平滑动条件为更容易触发
        nTouchEvent.nPriorityType = 2;
        //触发滑动的距离为屏幕宽度的百分比
        double f = App.getWinInfo().width *  (AppConfig.touchEnablePercentage / 100F) ;
        nTouchEvent.setReachLength((int)f,(int)f);
    }

    /**
     * While neither a slide nor pager swiping is active, this decides whether to start one from
     * the direction, the history and touchEnableMode. Once an image slide is active, it moves the
     * matching arrow image with the drag.
     */
    public void onHorizontal(OnTouchType type, float x, float y,float distanceX, float distanceY) {
        //禁止触摸滚动时不进行左右的滑动
        if (closeScroll){
            return;
        }
        if (!isSlideIng && !mViewPager.isUserInputEnabled()){
            if (type == OnTouchType.toUp || type == OnTouchType.toBottom){
                //防止上下乱滑动
                enableTouchSlide(false, type);
                return;
            }
            // A leftward drag needs forward history and a rightward one needs back history;
            // without it the gesture ends.
            if ((type == OnTouchType.toLeft && !canGoForward())||(type == OnTouchType.toRight && !canGoBack())) {
                enableTouchSlide(false, type);
                return;
            }
            // Mode 2 starts a slide only within 20dp of either edge, and mode 0 lets the current
            // page decide, or allows any drag if there is no page. Mode 1 allows only rightward
            // drags on the left half and only leftward ones on the right half. Mode 3 never starts
            // one and also skips the arrow code.
            switch (AppConfig.touchEnableMode){
                case 2:
                    //仅在屏幕边缘开启滑动
                    if (x < Fun.dip2px(ctx,20) || x > App.getWinInfo().width - Fun.dip2px(ctx,20)){
                        enableTouchSlide( true,type);
                    };
                    break;
                case 0:
                    if (cur() == null){
                        enableTouchSlide( true, type);
                    }else{
                        //由当前页面自己决定是否允许父级滑动
                        if (cur().allowPatentSlide(type))
                        enableTouchSlide( true, type);
                    }
                    break;
                case 1:
                    if (x < App.getWinInfo().width / 2){
                        //仅右滑时开启
                        if (type == OnTouchType.toRight){
                            enableTouchSlide(true,type);
                        }
                    }else{
                        //仅左滑时开启
                        if (type == OnTouchType.toLeft){
                            enableTouchSlide(true,type);
                        }
                    }
                    break;
                case 3:
                    return;
            }
        }
        //仅在图片滑动模式时执行以下功能
        if (! enableImageSlideMode || !isSlideIng)return;
        // The arrow moves by a third of the drag, clamped between hidden (-nSlideImageWidth) and
        // shown (0). For example, with a width of 105 px, a 150 px drag gives -105+50 = -55, and a
        // drag of 315 px or more gives 0.
        int moveX = (int) (Math.abs(distanceX) / 3);
        if (type == OnTouchType.toLeft){
            // A negative distance on a leftward drag counts as no movement, so the arrow stays
            // hidden.
            if (distanceX < 0) moveX = 0;
            FrameLayout.LayoutParams ha = (FrameLayout.LayoutParams) mRightSlideImage.getLayoutParams();
            ha.rightMargin = -nSlideImageWidth + moveX;
            if(ha.rightMargin > 0 ){
                ha.rightMargin = 0;
            }else {
                if (ha.rightMargin < -nSlideImageWidth){
                    ha.rightMargin = -nSlideImageWidth;
                }
            }
            mRightSlideImage.setLayoutParams(ha);
        }else if (type == OnTouchType.toRight){
            if (distanceX > 0) moveX = 0;
            FrameLayout.LayoutParams ha = (FrameLayout.LayoutParams) mLeftSlideImage.getLayoutParams();
            ha.leftMargin = -nSlideImageWidth + moveX;
            if(ha.leftMargin > 0 ){
                ha.leftMargin = 0;
            }else {
                if (ha.leftMargin < -nSlideImageWidth){
                    ha.leftMargin = -nSlideImageWidth;
                }
            }
            mLeftSlideImage.setLayoutParams(ha);
        }
    }
    /**
     * On release in image slide mode, an arrow at margin exactly 0 triggers goBack or goForward,
     * and that arrow is then hidden again. Pager swiping is always turned off afterwards and the
     * navigation position is refreshed.
     */
    public void onUp(OnTouchType type) {
        if (enableImageSlideMode){
            //后退
            if (type == OnTouchType.toRight){
                FrameLayout.LayoutParams ha = (FrameLayout.LayoutParams) mLeftSlideImage.getLayoutParams();
                if (ha.leftMargin == 0){
                    goBack();
                }
                ha.leftMargin = -nSlideImageWidth;
                mLeftSlideImage.setLayoutParams(ha);
            }else if(type == OnTouchType.toLeft){
                //前进
                FrameLayout.LayoutParams ha = (FrameLayout.LayoutParams) mRightSlideImage.getLayoutParams();
                if (ha.rightMargin == 0){
                    goForward();
                }
                ha.rightMargin = -nSlideImageWidth;
                mRightSlideImage.setLayoutParams(ha);
            }
        }
        //用户滑动结束后需要手动将Vp的滑动Disable
        enableTouchSlide(false, nTouchEvent.type);
        nListener.refreshNavPosition();
    }
    /** ------------------------------------------------------------------------------------ **/
    //添加主页页面作为初始
    public void addHomePage() {
        // Goes through addPage, so any pages after the current one are dropped first.
        HomePage homePage = new HomePage();
        PageItem pageItem = new PageItem();
        pageItem.type = PageType.home;
        pageItem.name = "主页";
        homePage.set(pageItem);
        addPage(homePage);
    }
    //在当前页面视图添加新的页面，addPage是核心
    public void addPage(Page nPage) {
        // For example, with 5 pages and nCurrPage 1, 5-1-1 = 3 removals leave pages 0 and 1, and
        // the new page becomes index 2.
        mViewPager.setUserInputEnabled(false);
        int L = nPagerAdapter.getItemCount();
        for (int i = 0; i < L - nCurrPage - 1; i++) {
            nPagerAdapter.remove();
        }
        // The page gets the shared touch handler, so its gestures drive the slide logic here.
        nPage.setTouchListener(nTouchEvent);
        // Appending, selecting and setting the offscreen limit are posted to run after the
        // removals. nCurrPage changes only inside the post, so until it runs it still names the
        // old page.
        mViewPager.post(()->{
            mViewPager.setUserInputEnabled(false);
            nPagerAdapter.add(nPage);
            mViewPager.setCurrentItem(nPagerAdapter.getItemCount() - 1, false);
            //根据配置决定可以缓存的页面数
            if (AppConfig.maxCachePageSize == 0){
                //不限制大小
                mViewPager.setOffscreenPageLimit(nPagerAdapter.getItemCount());
            }else{
                mViewPager.setOffscreenPageLimit(AppConfig.maxCachePageSize);
            }
            nCurrPage = nPagerAdapter.getItemCount() - 1;
        });
    }
    /**
     * On the first page only a WebPage's own history can allow back; other page types return
     * false.
     */
    public boolean canGoBack(){
        if (nCurrPage>0){
            //拥有多个窗口则永远允许后退
            return true;
        }
        if (cur() instanceof  WebPage){
            return ((WebPage) cur()).canGoBack();
        }
        return false;
    }
    /**
     * On the last page only a WebPage's forward history can allow it.
     */
    public boolean canGoForward(){
        if (nCurrPage<nPagerAdapter.getItemCount() - 1){
            //拥有多个窗口则永远允许前进
            return true;
        }
        if (cur() instanceof  WebPage){
            return ((WebPage) cur()).canGoForward();
        }
        return false;
    }
    /**
     * A WebPage with back history navigates itself; otherwise the pager animates to the previous
     * page. On the first page the activity finishes only when ctx.isWakeUP is set.
     */
    public void goBack() {
        if (cur() instanceof WebPage) {
            if (((WebPage) cur()).canGoBack()) {
                ((WebPage) cur()).goBack();
                return;
            }
        }
        if (nCurrPage > 0) {
            mViewPager.setCurrentItem(nCurrPage - 1, true);
        } else {
            if (ctx.isWakeUP) {
                ctx.finish();
            }
        }
    }
    /**
     * Uses the same order as goBack; on the last page with no forward history nothing happens.
     */
    public void goForward() {
        if (cur() instanceof WebPage) {
            if (((WebPage) cur()).canGoForward()) {
                ((WebPage) cur()).goForward();
                return;
            }
        }
        if (nCurrPage< nPagerAdapter.getItemCount() - 1) {
            mViewPager.setCurrentItem(nCurrPage+ 1, true);
        }
    }

    /**
     * Returns null before the adapter exists, for -1, or past the end. Otherwise it also stores
     * the page in nCur, which the touch handlers and enableTouchSlide read without calling cur().
     */
    public Page cur(){
        if (nCurrPage == -1) return null;
        if (nPagerAdapter == null) return null;
        if (nCurrPage >= nPagerAdapter.getItemCount()) return null;
        nCur = nPagerAdapter.get(nCurrPage);
        return nCur;
    }

}
