/*
 * A RecyclerView that classifies the current touch gesture as mostly horizontal or mostly vertical
 * and exposes the result through allowPatentSlide for other code to query. Overscroll glow is
 * turned off in every constructor.
 */
package cn.nr19.mbrowser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.u.event.OnTouchType;

/**
 * 解决tablayout下包含viewpager的滑动问题，
 * 当垂直滑动时，不触发左右滑动
 * */
public class RecyclerViewAtViewPager2 extends RecyclerView {

    private float x1;
    private float y1;
    /**
     * True while the gesture so far has moved at least as far horizontally as vertically. It is
     * reset on each down and up.
     */
    private boolean allowPatentSlide;
    public View.OnTouchListener listener;

    public RecyclerViewAtViewPager2(Context context) {
        super(context);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public RecyclerViewAtViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public RecyclerViewAtViewPager2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The unmasked action is compared, so only plain down, move and up events update the
        // state; other actions pass through unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                allowPatentSlide = false;
                // 记录手指按下时的坐标
                x1 = ev.getX();
                y1 = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Distances are measured from the down point, not from the previous move, so the
                // decision follows the whole gesture. For example, 30 px across and 12 px down
                // counts as horizontal, and a move with no displacement, 0 against 0, also counts
                // as horizontal.
                float xDistance = ev.getX() - x1;
                float yDistance = ev.getY() - y1;
                if(Math.abs(xDistance) >= Math.abs(yDistance)) {
                    allowPatentSlide = true;
                }
                else {
                    allowPatentSlide = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                x1 = 0;
                y1 = 0;
                allowPatentSlide = false;
                break;
            }
        }
        // Classification never consumes events, so the list scrolls as usual.
        return  super.dispatchTouchEvent(ev);
    }

    //边界越过
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * The OnTouchType argument is not used; the answer is whatever the latest down, move or up
     * event set.
     */
    public boolean allowPatentSlide(OnTouchType onTouchType) {
        return allowPatentSlide;
    }
}
