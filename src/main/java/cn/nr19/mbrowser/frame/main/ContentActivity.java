/*
 * Main content activity built on BaseActivity. After the base initView, it inflates the content
 * layout: window frame, bottom nav, tips bar, floating quick button, and a two-page pager that
 * slides the search or BNR panel over the page. Open windows are kept in mWindowList, with
 * nCurrWindow as the selected index, and cur and win resolve the current page through it. A theme
 * switch snapshots the screen and fades the snapshot out while views are recoloured underneath.
 * One spare web view is kept preloaded in makeWebFrame; getWeb hands it out and builds a
 * replacement each time.
 */
package cn.nr19.mbrowser.frame.main;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.QFloatItem;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.bnr.BnrFragment;
import cn.nr19.mbrowser.frame.function.qfloat.QFloatUtils;
import cn.nr19.mbrowser.frame.main.nav.NavView;
import cn.nr19.mbrowser.frame.main.search.SearchFragment;
import cn.nr19.mbrowser.frame.main.touchbutton.BottomTouchButtonView;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.frame.page.webview.WebConfigItem;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.frame.page.webview.c.MWeb;
import cn.nr19.mbrowser.frame.page.webview.web.MWebView;
import cn.nr19.mbrowser.frame.page.webview.widget.TipsView;
import cn.nr19.mbrowser.frame.page.webview.x5web.X5WebView;
import cn.nr19.mbrowser.frame.window.WindowFragment;
import cn.nr19.mbrowser.widget.DragFloatActionButton;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.nr19.u.DiaTools;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.colorui.util.ColorUiUtil;
import cn.nr19.u.utils.Fun;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class ContentActivity extends BaseActivity {
    public BottomTouchButtonView mBottomTouchButtonView;
    /**
     * makeWebFrame holds the preloaded spare web view; mContent2Frame hosts the search and BNR
     * fragments as page 1 of mContent2.
     */
    protected FrameLayout mWindowFrame ,makeWebFrame,mContent2Frame;
    protected MViewPager mContent2;
    protected BnrFragment mBnrFragment;
    protected SearchFragment mSearchFragment;
    protected NavView mNav;
    protected View mRoot;
    protected TipsView mTipsView;
    protected MWeb mWeb;
    /**
     * Created in initView; cur and win index it with nCurrWindow, which defaults to 0.
     */
    protected List<WindowFragment> mWindowList;
    protected int nCurrWindow;
    /**
     * Entries for the floating button's menu; null or empty makes a tap do nothing.
     */
    protected List<IListItem> mQuickMenuList;
    public DragFloatActionButton mFloatButton;
    protected View mNightModeBackView;

    @Override
    protected void initView() {
        super.initView();
        mWindowList = new ArrayList<>();
        initRootView();
    }

    public FrameLayout getWindowFrame() {
        return mWindowFrame;
    }

    public void onChangeTheme() {
        // setTheme does not restyle views that already exist, so they are recoloured below through
        // ColorUiUtil; the night overlay view is toggled to match.
        if (MSetupUtils.get(MSetupNames.enableNightMode,false)){
            setTheme(R.style.theme_night);
            mNightModeBackView.setVisibility(View.VISIBLE);
        } else {
            setTheme(R.style.theme_day);
            mNightModeBackView.setVisibility(View.GONE);
        }

        // 刷新之前重设系统颜色常量
        MColor.inin();

        // 刷新颜色：1.设置背景图片占位，在刷新结束后取消
        View rootView = getWindow().getDecorView();
        // The cache is copied with createBitmap before the cache is disabled, since disabling it
        // can release the cached bitmap.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        final Bitmap cache = rootView.getDrawingCache();
        final Bitmap snapshot = cache == null ? null : Bitmap.createBitmap(cache);
        rootView.setDrawingCacheEnabled(false);

        // Without a snapshot, the fade is skipped, and with it the ColorUiUtil recolour that runs
        // in onAnimationStart.
        if (null != snapshot && rootView instanceof ViewGroup) {
            final View tmpView = new View(getApplicationContext());
            tmpView.setBackgroundDrawable(new BitmapDrawable(getResources(), snapshot));
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) rootView).addView(tmpView, layoutParam);
            // The snapshot covers the screen at full opacity and fades over 400 ms. Views are
            // recoloured underneath at the start; at the end the overlay is removed and its bitmap
            // recycled.
            tmpView.animate().alpha(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // 在动画开始时刷新各个控件的颜色
                    ColorUiUtil.changeTheme(rootView, getTheme());
                }

                public void onAnimationRepeat(Animator animation) {

                }

                public void onAnimationCancel(Animator animation) {

                }

                public void onAnimationEnd(Animator animation) {
                    // 动画结束后移除占位图
                    ((ViewGroup) rootView).removeView(tmpView);
                    snapshot.recycle();
                }
            }).start();
        }

        // Runs whether or not the fade was shown.
        Manager.onPageChange(null);

    }

    private void initRootView() {
        // Inflated into the activitycontent container of the layout set in onCreate.
        mRoot = View.inflate(this,R.layout.activity_main_content,((ViewGroup)findViewById(R.id.activitycontent)));
        makeWebFrame = mRoot.findViewById(R.id.makeWebFrame);
        mWindowFrame = mRoot.findViewById(R.id.content);
        mNav = mRoot.findViewById(R.id.navview);
        mBottomTouchButtonView = mRoot.findViewById(R.id.touchbutton);
        mTipsView = mRoot.findViewById(R.id.tipsview);

        mFloatButton = mRoot.findViewById(R.id.quickbutton);
        mFloatButton.setClickable(true);

        mFloatButton.setOnClickListener(v -> {
            if (mQuickMenuList == null || mQuickMenuList.size() <= 0) return;
            List<IListItem> list = mQuickMenuList;
            // The x passed to the menu is 3 dp past half the button width. When the button sits in
            // the right half, it is the screen width minus the 130 dp menu width, half the button
            // and 3 dp. E.g. a 1080 px screen at density 3 with a 150 px button gives 84, or 1080
            // - 390 - 75 - 9 = 606.
            int x = Fun.dip2px(ContentActivity.this, 3) + mFloatButton.getWidth() / 2;
            if (UView.getX(mFloatButton) > App.getWinInfo().width / 2) {
                x = App.getWinInfo().width - Fun.dip2px(ContentActivity.this, 130) - mFloatButton.getWidth() / 2 - Fun.dip2px(ContentActivity.this, 3);
            }
            // The menu is 45 dp per item, and y centres it on the button's y: 4 items at density 3
            // give 540 px, so y is the button's y minus 270.
            int h = Fun.dip2px(ContentActivity.this, list.size() * 45);
            int y = UView.getY(mFloatButton) - h / 2;
            DiaTools.redio_mini(ContentActivity.this, Fun.dip2px(ContentActivity.this, 130), x, y, list, i -> {
                IListItem item = list.get(i);
                // The picked item's id is looked up in LitePal as a QFloatItem and opened.
                if (item == null) return;
                QFloatUtils.openItem(LitePal.find(QFloatItem.class, item.id));
            });
        });
        mContent2 = mRoot.findViewById(R.id.content2);
        mContent2.setVisibility(View.GONE);
        mContent2Frame = mRoot.findViewById(R.id.content2Frame);

        // Page 0 is an empty placeholder and page 1 the fragment frame, so swiping to page 0
        // dismisses the panel.
        UViewPagerAdapter adapter = new UViewPagerAdapter();
        mContent2.setAdapter(adapter);
        mContent2.setSlide(true);

        View v = mRoot.findViewById(R.id.nullview);

        adapter.add(new UViewPagerItem(v));
        adapter.add(new UViewPagerItem(mContent2Frame));

        mContent2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // After 300 ms the panel is hidden and the pager reset to page 1, ready for the
                // next showContent2.
                if (i == 0) {
                    new Handler().postDelayed(() -> {
                        hideContnt2();
                        mContent2.setCurrentItem(1);
                    }, 300);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mSearchFragment = new SearchFragment();
        mBnrFragment = new BnrFragment();
        // Both fragments share one frame; showContent2 picks the visible one with show and hide.
        getSupportFragmentManager().beginTransaction().add(R.id.content2Frame, mSearchFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.content2Frame,mBnrFragment).commit();

        mNightModeBackView = mRoot.findViewById(R.id.nightBackView);
    }

    @Override
    protected void load() {
        super.load();
    }

    protected void reloadView(){
        // The nav bar is fixed at 55 dp and placed at the bottom through its top margin, and the
        // window frame takes the rest. E.g. a 2000 px window at density 3 gives a nav top and
        // frame height of 1835.
        int navh = Fun.dip2px(this,55);

        if (mNav.getVisibility() == View.VISIBLE){
            int h = App.getWinInfo().height - navh;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mNav.getLayoutParams();
            params.topMargin = h;
            mNav.setLayoutParams(params);

            FrameLayout.LayoutParams params_2 = (FrameLayout.LayoutParams) mWindowFrame.getLayoutParams();
            params_2.height = h;
            mWindowFrame.setLayoutParams(params_2);
        }else {
            FrameLayout.LayoutParams params_2 = (FrameLayout.LayoutParams) mWindowFrame.getLayoutParams();
            params_2.height = App.getWinInfo().height;
            mWindowFrame.setLayoutParams(params_2);
        }
        // The current page re-lays itself out after the frame size changes.
        if (cur() != null) cur().onLayoutRefresh();
    }

    public Page cur() {
        // Returns null when there is no window list or nCurrWindow is out of range.
        if (mWindowList != null && mWindowList.size() > nCurrWindow && nCurrWindow >= 0)
            return mWindowList.get(nCurrWindow).cur();
        return null;
    }

    public WindowFragment win(){
        if (mWindowList == null || mWindowList.size() == 0) return null;
        // Unlike cur, the index is not range-checked, so nCurrWindow must be valid whenever the
        // list is non-empty.
        return mWindowList.get(nCurrWindow);
    }

        public NavView getNav(){
            return mNav;
        }

        public void hideNav(boolean isHide,boolean landScape){
            if (mNav == null) return;
            // These early returns make repeated calls with the same state no-ops. Hiding gives the
            // window frame the full window height; showing restores the nav's scroll position
            // before making it visible.
            if ( mNav.getVisibility() == View.GONE && isHide) return;
            if ( mNav.getVisibility() == View.VISIBLE && !isHide) return;
            if (isHide){
                mNav.setVisibility(View.GONE);
                FrameLayout.LayoutParams params_2 = (FrameLayout.LayoutParams) mWindowFrame.getLayoutParams();
                if (landScape){
                    params_2.height = App.getWinInfo().height;
                }else {
                    params_2.height = App.getWinInfo().height;
                }
                mWindowFrame.setLayoutParams(params_2);
            }else {
                mNav.scrollTop(mNav.curScrollHeight);
                mNav.setVisibility(View.VISIBLE);
            }
        }

    /**
     * Text and click handler are set before the tips bar becomes visible.
     */
    public void showTips(String text,TipsView.OnClickListener click){
        mTipsView.showTips(text,click);
        mTipsView.setVisibility(View.VISIBLE);
    }
    public void closeTips(){
        // Does nothing if the tips view is not bound yet.
        if (mTipsView == null) return;
        mTipsView.setVisibility(View.GONE);
    }

    public BnrFragment getBnrFragment() {
        return mBnrFragment;
    }

    public SearchFragment getSearchFragment() {
        return mSearchFragment;
    }

    public void showContent2(int which) {
        // which 1 shows search and any other value shows BNR. The pager moves to page 1 first, and
        // nothing more happens if the search fragment is detached or the manager destroyed. The
        // 100 ms post makes the pager visible and, for search, calls display again after the
        // commit.
        mContent2.setCurrentItem(1);
        if (mSearchFragment.isDetached())return;
        if (getSupportFragmentManager().isDestroyed())return;
        if (which == 1){
            getSupportFragmentManager().beginTransaction().show(mSearchFragment).hide(mBnrFragment).commit();
            mSearchFragment.display();
        }else {
            getSupportFragmentManager().beginTransaction().show(mBnrFragment).hide(mSearchFragment).commit();
            mContent2.setVisibility(View.VISIBLE);
        }
        App.getHandler().postDelayed(()->{

            mContent2.setVisibility(View.VISIBLE);
            if (which == 1)mSearchFragment.display();
        },100);

    }
    public void hideContnt2(){
        // Only the search fragment is hidden here; the keyboard is closed and the current page
        // resumed.
        getSupportFragmentManager().beginTransaction().hide(mSearchFragment).commit();
        mContent2.setVisibility(View.GONE);
        Fun.系统_隐藏输入法(this,mContent2,true);
        mSearchFragment.hide();
        if (cur() != null) cur().onResume();
    }

    public MWeb getWeb(){
        // Hands out the preloaded view and builds a replacement at once, so callers get a view
        // already created and loading the asset page. Clearing makeWebFrame first detaches it so
        // the caller can attach it elsewhere.
        if (mWeb == null){
            makeWebView();
        }

        if (makeWebFrame != null)makeWebFrame.removeAllViews();
        MWeb out = mWeb;
        makeWebView();
        return out;
    }

    public void makeWebView(){
        // nWebCore 0 selects MWebView; any other value selects X5WebView.
        if (AppConfig.nWebCore == 0)mWeb = new MWebView(this);
        else mWeb = new X5WebView(this);
        // Default events and config, and the bundled asset page starts loading at once.
        mWeb.inin(new WebEvent());
        mWeb.ininConfig(new WebConfigItem());
        mWeb.loadUrl("file:///android_asset/tt.html");

        // Before initRootView the frame is null, so the view is kept but not attached.
        if (makeWebFrame == null) return;
        makeWebFrame.addView((View) mWeb);
    }

}
