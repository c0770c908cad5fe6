/*
 * Extends ViewPager so a window can lock paging in either direction and hand that drag to a
 * listener, and so it can choose a page transition. Intercept and touch handling both run slide,
 * which records the press point and, for moves toward a locked side, forwards the offset and marks
 * the event handled. Interception then declines, so page content keeps the touch. transformPage
 * reads nAnim from setAnim and, in cover mode, moves one shared shadow view between outgoing
 * pages.
 */
package cn.nr19.mbrowser.view.main.window.vp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * 窗口的页面容器。
 * canToLeft / canToRight 为 false 时，该方向的滑动不翻页，而是交给 OnSlideListener.move
 * （x 为按下点减当前点：正为手指左移，负为右移），手指抬起时回调 up。
 * setAnim：0 覆盖（旧页不动，新页带阴影盖上），1 无，2 平滑（ViewPager 默认）。
 */
public class Vp extends ViewPager {

    /** 可向左滑（手指左移，到后一页） */
    public boolean canToLeft = true;
    /** 可向右滑（手指右移，回前一页） */
    public boolean canToRight = true;

    private OnSlideListener nListener;
    /**
     * Press point from the last ACTION_DOWN; every move offset is measured from it.
     */
    private float downX, downY;
    /**
     * Defaults to 0, so the cover transition is used until setAnim changes it.
     */
    private int nAnim;

    private VpLeftShadowView mShadow;
    /**
     * Page view that currently holds mShadow, or null when the shadow is detached.
     */
    private View nShadowHost;

    public interface OnSlideListener {
        void up();
        void move(float x, float y);
    }

    public Vp(Context context) {
        this(context, null);
    }

    public Vp(Context context, AttributeSet attrs) {
        super(context, attrs);
        //去掉滑到边缘的阴影
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setPageTransformer(false, this::transformPage);
    }

    public void setAnim(int anim) {
        nAnim = anim;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        nListener = listener;
    }

    /**
     * 该方向不可翻页时把滑动交给监听，返回 true 表示已处理
     */
    private boolean slide(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Example: pressed at x 300 and now at 250 gives x = 50, a leftward drag; with
                // canToLeft false it goes to the listener and is consumed.
                float x = downX - ev.getX();
                float y = downY - ev.getY();
                if ((x > 0 && !canToLeft) || (x < 0 && !canToRight)) {
                    if (nListener != null) nListener.move(x, y);
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不翻页的方向不拦截，页面内容照常收到触摸
        if (slide(ev)) return false;
        // Exceptions from the pager's own handling are swallowed and read as not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slide(ev)) return true;
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean r;
        try {
            r = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            r = true;
        }
        int action = ev.getActionMasked();
        // Runs after dispatch for every lift or cancel, whether or not the drag went to the
        // listener.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && nListener != null) {
            nListener.up();
        }
        return r;
    }

    private void transformPage(View view, float position) {
        if (nAnim != 0) {
            view.setTranslationX(0);
            removeShadow();
            return;
        }
        // 覆盖：停稳的页面去掉阴影
        if (position == 0f) {
            removeShadow();
        }
        if (position < -1) {
            view.setAlpha(0f);
        } else if (position <= 0) {
            view.setAlpha(1f);
            // 抵消滚动，旧页原地不动，后一页从右边盖上来
            view.setTranslationX(-position * view.getWidth());
            if (position != 0f) {
                if (mShadow == null) mShadow = new VpLeftShadowView(getContext());
                mShadow.setPosition(position);
                // The shadow moves when a different page becomes the outgoing one; only
                // FrameLayout or RelativeLayout pages can hold it, and other pages go without.
                if (nShadowHost != view) {
                    removeShadow();
                    if (view instanceof FrameLayout || view instanceof RelativeLayout) {
                        ((ViewGroup) view).addView(mShadow);
                        nShadowHost = view;
                    }
                }
            }
        } else if (position <= 1) {
            view.setAlpha(1f);
            view.setTranslationX(0);
        } else {
            view.setAlpha(0f);
        }
    }

    private void removeShadow() {
        if (nShadowHost != null && mShadow != null) {
            ((ViewGroup) nShadowHost).removeView(mShadow);
        }
        nShadowHost = null;
    }
}
