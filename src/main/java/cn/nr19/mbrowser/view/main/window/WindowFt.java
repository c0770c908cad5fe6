/*
 * Hosts the browser's pages in a Vp pager fed by a VpAdapter. Back and forward first use the
 * current WebPage's own history, then switch to the neighbouring page in the pager. An edge drag
 * reported by Vp slides a back or forward arrow in by changing its margin, and releasing while an
 * arrow is fully shown triggers that navigation. onPageChange recalculates which arrows may appear
 * and which directions Vp may swipe, depending on AppConfig.pageAnim.
 */
package cn.nr19.mbrowser.view.main.window;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.browser.StartBaseFragment;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.web.WebPage;
import cn.nr19.mbrowser.view.main.window.vp.Vp;
import cn.nr19.mbrowser.view.main.window.vp.VpAdapter;
import cn.nr19.u.utils.Fun;

public class WindowFt extends StartBaseFragment {

    @BindView(R.id.vp)
    Vp mVp;

    @BindView(R.id.leftImage)
    ImageView mBackImage;

    @BindView(R.id.rightImage)
    ImageView mForwardImage;

    private View mRoot;

    private VpAdapter nAdapter;

    /**
     * Whether a drag may reveal the back arrow (x < 0) or the forward arrow (x > 0). Both are
     * recomputed in onPageChange.
     */
    private boolean displayBackImage;
    private boolean displayForwardImage;
    /**
     * The arrow width in pixels, 35dp. A margin of minus this width hides an arrow, and 0 shows it
     * fully.
     */
    private int nImageWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.ft_window, null);
        // The bound views are null until this line runs.
        ButterKnife.bind(this, mRoot);

        nAdapter = new VpAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.POSITION_NONE);
        mVp.setAdapter(nAdapter);

        // The offscreen page limit is read from the "maxCachePageSize" setting, with 3 as the
        // default.
        int maxPageLimit = MSetupUtils.get("maxCachePageSize",3);
        App.log("maxPageLimit",maxPageLimit);
        mVp.setOffscreenPageLimit(maxPageLimit);

        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                onPageChange();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });



        mVp.setOnSlideListener(new Vp.OnSlideListener() {
            // An arrow left at margin 0 on release triggers its navigation. Both arrows are then
            // pushed back out of view.
            @Override
            public void up() {

                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)mForwardImage.getLayoutParams();
                if ( p.rightMargin == 0 ) {
                    goForward();
                }
                p.rightMargin = -nImageWidth;
                mForwardImage.setLayoutParams(p);

                p = (FrameLayout.LayoutParams)mBackImage.getLayoutParams();
                if ( p.leftMargin == 0 ) {
                    goBack();
                }
                p.leftMargin = -nImageWidth;
                mBackImage.setLayoutParams(p);
            }

            @Override
            public void move(float x, float y) {

                // An arrow moves one third as far as the finger. With a width of 105px, x = +150
                // gives an offset of 50 and a margin of -55. x = +330 gives an offset of 110, so
                // the margin becomes +5, which is clamped to 0 and will go forward on release.
                int offset = (int)(Math.abs(x) / 3);

                if (x > 0 && displayForwardImage) {
                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)mForwardImage.getLayoutParams();
                    p.rightMargin = -nImageWidth + offset;
                    if ( p.rightMargin > 0 ) {
                        p.rightMargin = 0;
                    } else if ( p.rightMargin < -nImageWidth ) {
                        p.rightMargin = -nImageWidth;
                    }
                    mForwardImage.setLayoutParams(p);
                } else if (x < 0 && displayBackImage) {
                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)mBackImage.getLayoutParams();
                    p.leftMargin = -nImageWidth + offset;
                    if ( p.leftMargin > 0 ) {
                        p.leftMargin = 0;
                    } else if (p.leftMargin < -nImageWidth) {
                        p.leftMargin = -nImageWidth;
                    }
                    mBackImage.setLayoutParams(p);
                }

            }
        });

        // This is set after the listeners are registered, but it is only read inside their
        // callbacks.
        nImageWidth = Fun.dip2px(ctx,35);

        return mRoot;
    }

    /**
     * When pageAnim is 1, Vp swiping is turned off and the arrows cover both page switches and web
     * history. Otherwise the arrows reflect only a WebPage's history, and Vp may swipe only in the
     * directions that have no arrow.
     */
    private void onPageChange() {
        nBrowser.onPageChange();
        if ( AppConfig.pageAnim == 1) {
            mVp.canToLeft = false;
            mVp.canToRight = false;
            displayBackImage = canGoBack();
            displayForwardImage = canGoForward();
        } else {
            Page p = cur();
            if ( p instanceof WebPage) {
                displayBackImage = ((WebPage) p).canGoBack();
                displayForwardImage = ((WebPage) p).canGoForward();
            } else {
                displayBackImage = false;
                displayForwardImage = false;
            }
            mVp.canToRight = !displayBackImage;
            mVp.canToLeft = !displayForwardImage;
        }
    }

    /**
     * Does nothing before the view has been created.
     */
    public void reAnim() {
        if (mVp == null ) return;
        mVp.setAnim(AppConfig.pageAnim);
    }

    public void addPage(Page page) {
        // Lets the page stop Vp from intercepting touches during its own slide gestures.
        page.setOnTouchSlideStateListener(flag -> mVp.requestDisallowInterceptTouchEvent(flag));
        // The adapter's delRightPage is given the current index before the new page is appended.
        // The pager then jumps to the last page without animation.
        nAdapter.delRightPage(mVp.getCurrentItem());
        nAdapter.add(page);
        setCurItem(nAdapter.getCount() - 1, false);
    }

    /**
     * Returns null before the view exists, or when the current index is outside the adapter, for
     * example when there are no pages.
     */
    public Page cur() {
        if (mRoot == null) {
            return null;
        }
        if (mVp.getCurrentItem() < 0 || mVp.getCurrentItem() >= nAdapter.getCount() ) {
            return null;
        }
        return nAdapter.getItem(mVp.getCurrentItem());
    }

    /**
     * A page to the left is checked before web history. goBack uses the opposite order, taking web
     * history first.
     */
    public boolean canGoBack() {

        if (mVp == null) return false;

        if (mVp.getCurrentItem() > 0) return true;

        if ( cur() instanceof WebPage ) {
            return ((WebPage)cur()).canGoBack();
        }

        return false;
    }

    public boolean canGoForward() {

        if (mVp == null) return false;

        if (mVp.getCurrentItem() < nAdapter.getCount() - 1) return true;

        if(cur() instanceof WebPage){
            return ((WebPage)cur()).canGoForward();
        }

        return false;
    }

    /**
     * Returns false when neither web history nor an earlier page lets it go back.
     */
    public boolean goBack() {

        if ( mVp == null ) return false;

        if ( cur() instanceof WebPage && ((WebPage)cur()).canGoBack()) {
            ((WebPage)cur()).goBack();
            return true;
        }

        if ( mVp.getCurrentItem() > 0 ) {
            setCurItem(mVp.getCurrentItem() - 1,true);
            return true;
        }
        return false;
    }

    public void goForward() {

        if ( mVp == null ) return;

        if ( cur() instanceof WebPage && ((WebPage)cur()).canGoForward() ) {
            ((WebPage)cur()).goForward();
            return;
        }

        if (mVp.getCurrentItem() < (nAdapter.getCount() - 1)) {
            setCurItem(mVp.getCurrentItem() + 1,true);
        }
    }


    /**
     * Wraps setCurrentItem so that any exception it throws does not reach the caller.
     */
    private void setCurItem(int i, boolean smoothScroll) {
        try {
            mVp.setCurrentItem(i, smoothScroll);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
