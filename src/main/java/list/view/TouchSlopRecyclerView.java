/*
 * A RecyclerView that reads the system touch slop and records where each press lands. On moves it
 * measures the horizontal and vertical distance from that point. Every event is still passed to
 * RecyclerView's own handling, so scrolling behaves as usual.
 */
package list.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class TouchSlopRecyclerView extends RecyclerView {
    /**
     * The scaled touch slop in pixels from ViewConfiguration, the distance a finger must move
     * before the gesture counts as a scroll.
     */
    public int touchSlop;

    /**
     * 按下时的x，y坐标
     */
    public int downX, downY;

    public TouchSlopRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TouchSlopRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) e.getX();
                int moveY = (int) e.getY();
                // Measured from the last down point. A move that arrives before any down is
                // measured from 0, 0.
                int distanceX = Math.abs(moveX - downX);
                int distanceY = Math.abs(moveY - downY);
                resetTouch();
                break;
            case MotionEvent.ACTION_DOWN:
                // View-relative coordinates, truncated to int.
                downX = (int) e.getX();
                downY = (int) e.getY();
                resetTouch();
                break;
        }
        // Every action, handled here or not, is passed on, so the result is always RecyclerView's
        // own.
        return super.onTouchEvent(e);
    }

    public final void resetTouch() {
    }
}
