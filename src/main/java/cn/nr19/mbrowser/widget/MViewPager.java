/*
 * A ViewPager whose swipe paging stays off until setSlide(true), and which swallows exceptions
 * thrown by the base touch handling. It can also apply a page effect: the page being left stays in
 * place while the next page moves in, with a shadow strip drawn at that page's left edge. The
 * transformer records the incoming page in cutView, and draw paints the shadow drawable just left
 * of that view once setShadow has run. An outside touch listener is fed every event from
 * dispatchTouchEvent instead of being registered on the view.
 */
package cn.nr19.mbrowser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.Fun;

public class MViewPager extends ViewPager {

    /**
     * False by default, so the pager never intercepts touches and children keep horizontal swipes.
     */
    private boolean isSlide = false;
    private boolean shadow;
    private View cutView;
    private Drawable drawable;

    public MViewPager(Context context) {
        super(context);
        init();
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }
    public boolean isSlide() {
        return isSlide;
    }

    private void  init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves the gesture to the children, so pages then change only when code
        // sets them.
        if(!isSlide || motionEvent==null) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setSlideTrans() {
        setPageTransformer(false, new DepthPageTransformer());
    }

    public class DepthPageTransformer implements PageTransformer {
        private static final float MIN_SCALE = 1f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            // Example for the [-1,0] case: a page at -0.3 with width 1000 is shifted right by 300,
            // cancelling the scroll so it stays where it was. Pages beyond one page away are made
            // fully transparent.
            if (position < -1f) { // [-Infinity,-1)
                view.setAlpha(0);
            } else if (position <= 0f) { // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(pageWidth * -position);
            } else if (position <= 1f) { // (0,1]
                view.setAlpha(1);
                view.setTranslationX(0);
                // The last page seen in (0,1] becomes the anchor that drawShadow paints against.
                cutView = view;

            } else { // (1,+Infinity]
                view.setAlpha(0);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every event before normal dispatch, and its result is ignored, so it
        // can observe touches but not consume them.
        if(mOnTouchListener!=null) {
            mOnTouchListener.onTouch(this,ev);
        }
        try {
            return super.dispatchTouchEvent(ev);
        }catch (Exception e) {
            // An exception from the base dispatch is reported as a consumed event.
            return true;
        }
    }

    /**
     * 设置阴影
     * 需要 api 21
     */
    public void setShadow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shadow = true;
            drawable= getContext().getDrawable(R.drawable.xian_left);
            // The page margin of Fun.dip2px(12) leaves a gap between pages for the Fun.dip2px(10)
            // wide shadow drawn in drawShadow.
            setPageMargin(Fun.dip2px(this.getContext(), 12));
            setPadding(0,0,0,0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(shadow)drawShadow(canvas);
    }
    private void drawShadow(Canvas canvas) {
        if(cutView==null)return;
        int pos = cutView.getLeft();
        int height = cutView.getHeight();
        if(drawable !=null) {
            // The shadow is a strip that ends at cutView's left edge and is as tall as that page.
            drawable.setBounds(
                    pos - Fun.dip2px(getContext(),10),
                    0,pos,
                    height);
            drawable.draw(canvas);
        }
    }

    private View.OnTouchListener mOnTouchListener;
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Kept for dispatchTouchEvent rather than registered with View, so the base listener slot
        // stays empty.
        mOnTouchListener = l;
    }
}
