/*
 * ViewPager that intercepts touches only after setSlide(true), and that passes every dispatched
 * touch event to an external listener before normal dispatch. With setSlideTrans,
 * DepthPageTransformer holds the outgoing page in place while the next page slides over it. The
 * transformer records the incoming page in cutView. When setShadow has been called, draw uses
 * cutView's left edge to paint a shadow strip beside it. The shadow therefore needs both setShadow
 * and setSlideTrans.
 */
package cn.nr19.mbrowser.or.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.R;

public class MViewPager extends ViewPager {

    /**
     * False by default, so the pager does not intercept touches from its children until
     * setSlide(true).
     */
    private boolean isSlide = false;
    private boolean shadow;
    private Drawable drawable;
    /**
     * The page last seen at position (0,1] by DepthPageTransformer; drawShadow draws beside its
     * left edge.
     */
    private View cutView;
    private OnTouchListener mOnTouchListener;

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MViewPager(Context context) {
        super(context);
        init();
    }

    public void setSlide(boolean b){
        isSlide=b;
    }

    public boolean isSlide() {
        return isSlide;
    }

    private void init() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any exception from the default interception is printed, and the event is left to the
        // children.
        if (isSlide && ev != null) {
            try {
                return super.onInterceptTouchEvent(ev);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Needed for the shadow, since only this transformer sets cutView.
     */
    public void setSlideTrans() {
        setPageTransformer(false,new DepthPageTransformer());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every event before the children do, including events they consume
        // later; its return value is ignored, so it cannot stop dispatch.
        if( mOnTouchListener != null ) {
            mOnTouchListener.onTouch(this,ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if( shadow ) {
            drawShadow(canvas);
        }
    }

    public void setShadow() {
        // Below Lollipop nothing changes and no shadow is drawn; Context.getDrawable(int) needs
        // API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shadow = true;
            drawable = getContext().getDrawable(R.drawable.xian_left);
            // The 12 dp page gap leaves room for the 10 dp shadow strip drawn left of the incoming
            // page.
            setPageMargin(DensityUtils.dip2px(getContext(),12));
            setPadding(0,0,0,0);
        }
    }

    private void drawShadow(Canvas canvas) {
        if( cutView == null )
            return;

        int currentPageLeft = cutView.getLeft();
        int measuredHeight = cutView.getHeight();

        if( drawable != null ) {
            // The strip is 10 dp wide, ends at the page's left edge and spans the page's full
            // height.
            drawable.setBounds(currentPageLeft - DensityUtils.dip2px(getContext(),10), 0, currentPageLeft, measuredHeight);
            drawable.draw(canvas);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }

    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 1f;
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.

                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1);
                // Shifting the page by the amount it has scrolled holds it in place; e.g. width
                // 1080 at position -0.5 gives a shift of 540.
                view.setTranslationX(pageWidth * -position);
            } else if (position <= 1) { // (0,1]
                view.setAlpha(1);
                view.setTranslationX(0);

                // Records the incoming page so that draw can place the shadow beside it.
                cutView = view;
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
