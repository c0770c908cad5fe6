/*
 * Slides the navigation bar off the bottom of the screen as the page content is dragged
 * vertically. It does this by giving the bar a negative bottom margin. The first movement of more
 * than 15 raw pixels locks the gesture as vertical or horizontal, and only vertical drags move the
 * bar. On release the bar snaps fully shown or fully hidden. onPageChange must run first, because
 * it enables scrolling and fetches the NavView.
 */
package cn.nr19.mbrowser.view.main.utils;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.view.main.nav.NavView;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.home.HomePage;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.Fun;

public class ContentTouchUtils {

    private BrowserActivity ctx;

    /**
     * 按下时的坐标
     */
    private float downX;
    private float downY;

    /**
     * 为真时, 滑动内容需要滚动导航栏
     */
    private boolean isRunScrollNav;

    private NavView mNavView;

    /**
     * Raw y of the previous handled event. The MOVE branch returns early when scrolling is off,
     * and that early return skips this update.
     */
    private float lastY;

    /**
     * The largest hide distance in pixels, 55dp.
     */
    private int navHeight;

    /**
     * How far the bar is pushed down, kept between 0 and navHeight and carried over between
     * gestures.
     */
    private int marginHeight;

    public OnTouchType type = OnTouchType.N;

    public ContentTouchUtils(BrowserActivity ctx) {
        this.ctx = ctx;
        navHeight = Fun.dip2px(ctx, 55);
    }

    /**
     * Scrolling is off when the navigation is fixed or the current page is a HomePage. The NavView
     * is fetched only once and then cached.
     */
    public void onPageChange(Page cur) {
        if ( AppConfig.fixedNavigation) {
            isRunScrollNav = false;
        } else {
            isRunScrollNav = !(cur instanceof HomePage);
            if (mNavView == null)
                mNavView = ctx.nBrowser.getNav();
        }
    }

    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                type = OnTouchType.N;
                break;

            case MotionEvent.ACTION_UP:
                onNavScrollEnd();
                break;

            case MotionEvent.ACTION_MOVE:

                if (!isRunScrollNav) {
                    return;
                }

                if (type == OnTouchType.N) {

                    // The vertical test runs first, so a diagonal move past 15 on both axes counts
                    // as vertical. downY is reset to the point where the drag was recognised.
                    if (Math.abs(event.getRawY() - downY) > 15){
                        type = OnTouchType.toUp;
                        downY = event.getRawY();
                    } else if (Math.abs(event.getRawX() - downX) > 15) {
                        type = OnTouchType.toLeft;
                    }

                } else if ( type == OnTouchType.toUp) {
                    // lastY minus the current y is positive when the finger moves up. For example,
                    // going from 800 to 780 gives +20, which hides the bar 20px further.
                    onNavScroll((lastY - event.getRawY()));
                }
                break;

            // Any other action, such as a cancel, snaps the bar the same way a release does.
            default:
                onNavScrollEnd();
                break;
        }

        lastY = event.getRawY();
    }

    private void onNavScroll(float value) {

        // Clamped to 0..navHeight. For example, a margin of 50 plus 130 with navHeight 165 gives
        // 180, which is cut to 165.
        marginHeight = (int) (marginHeight + value);

        if (marginHeight < 0) {
            marginHeight = 0;
        } else if (marginHeight > navHeight) {
            marginHeight = navHeight;
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mNavView.getLayoutParams();
        // No new layout is requested when the margin would not change.
        if ( p.bottomMargin == - marginHeight) return;

        p.bottomMargin = -marginHeight;
        mNavView.setLayoutParams(p);

    }

    /**
     * 导航栏展开或收起
     */
    private void onNavScrollEnd() {
        // mNavView is set only by onPageChange when the navigation is not fixed, so it can still
        // be null here.
        if ( mNavView == null ) return;

        // With fixed navigation the margin is forced to 0, so the snap below always shows the bar.
        if ( AppConfig.fixedNavigation)

            marginHeight = 0;

        // The snap uses integer half. With navHeight 165 the half is 82, so a margin of 82 shows
        // the bar and 83 hides it.
        if (marginHeight > navHeight / 2) {
            marginHeight = navHeight;
        } else {
            marginHeight = 0;
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mNavView.getLayoutParams();

        if ( p.bottomMargin == -marginHeight) return;

        p.bottomMargin = - marginHeight;
        mNavView.setLayoutParams(p);

    }
}
