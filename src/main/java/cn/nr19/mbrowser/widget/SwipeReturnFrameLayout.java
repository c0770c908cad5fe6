/*
 * A FrameLayout that follows a rightward horizontal swipe by shifting its own left margin, and
 * calls startAnim when such a swipe ends. The touch listener, installed only by the two-argument
 * constructor, first locks the gesture's direction after more than 10 px of movement. After that,
 * each move places the layout at the finger's distance from the lock point. The listener always
 * returns false, so the layout's own touch handling still runs, and getTouchListener lets other
 * views feed it events.
 */
package cn.nr19.mbrowser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import android.widget.Scroller;

public  class SwipeReturnFrameLayout extends FrameLayout {

    protected float                                 nFScrollSize;
    protected VelocityTracker                       nVelocityTracker;
    protected OnTouchListener                       nSwipeReturnTouchListener;
    /**
     * Raw coordinates of the last fully processed event. nStartX and nStartY hold the down point,
     * and nStartX moves to the lock point once a right swipe is recognised.
     */
    protected float                                 nCurrY=0;
    protected float                                 nCurrX=0;
    protected float                                 nStartY=0;
    protected float                                 nStartX=0;
    protected Scroller                              nScroller;
    /**
     * True between ACTION_DOWN and ACTION_UP; moves outside that window are ignored.
     */
    protected boolean                               isTouching;
    protected boolean                               isTouchAniming;
    
    // 0 未确定方向，1 向右滑动，2 不处理
    private int                                     isToRight=0;

    public SwipeReturnFrameLayout(Context context) {
        super(context);
    }

    public SwipeReturnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ininSwipeReturnTouchListener();
    }


    private void ininSwipeReturnTouchListener() {
        nSwipeReturnTouchListener = (v, event) -> {

            // While isTouchAniming is set, every event is ignored, including down and up.
            if(isTouchAniming) {
                return false;
            }
            // Obtained on the first event of a gesture and recycled on ACTION_UP.
            if(nVelocityTracker==null) {
                nVelocityTracker = VelocityTracker.obtain();
            }
            nVelocityTracker.addMovement(event);

            float currX = event.getRawX();
            float currY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    nStartX = currX;
                    nStartY = currY;
                    nCurrX = currX;
                    nCurrY = currY;
                    nFScrollSize = 0;
                    isToRight = 0;
                    isTouching = true;
                    break;
                case  MotionEvent.ACTION_MOVE:
                    if(!isTouching)return false;
                    if(isToRight==2)return false;
                    if(isToRight==0) {
                        // Both checks run, and the horizontal one comes second, so if both axes
                        // pass 10 px in the same move, the horizontal direction decides.
                        if(Math.abs(currY-nStartY)>10) {
                            isToRight = 2;
                        }
                        if(Math.abs(currX-nStartX)>10) {
                            if(nStartX - currX > 0) {
                                isToRight = 2;
                            }
                            else {
                                // Moving the start to the lock point makes the layout begin at 0
                                // instead of jumping by the threshold. Example: down at 100, a
                                // move to 115 locks with the start at 115, and a later move to 160
                                // sets leftMargin to 45.
                                nStartX = currX;
                                isToRight = 1;
                            }
                        }
                        return false;
                    }
                    nVelocityTracker.computeCurrentVelocity(1000);
                    // Pixel distance from the lock point; it is negative if the finger moves back
                    // left past that point.
                    int xVelocity = (int) (currX - nStartX);
                    setViewSlidePosition(xVelocity);
                    break;
                case MotionEvent.ACTION_UP:
                    isTouching = false;
                    if(isToRight == 1) {
                        startAnim();
                    }

                    nVelocityTracker.recycle();
                    nVelocityTracker = null;
                    break;
            }
            nCurrX = currX;
            nCurrY = currY;
            // Returning false leaves the event to the layout's own handling.
            return false;
        };
        setOnTouchListener(nSwipeReturnTouchListener);
    }

    /**
     * Requires the layout params to be FrameLayout.LayoutParams, otherwise the cast fails.
     */
    protected void setViewSlidePosition(int px) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = px;
        setLayoutParams(params);
    }

    public OnTouchListener getTouchListener() {
        return nSwipeReturnTouchListener;
    }

    /**
     * Protected hook called on ACTION_UP after a rightward swipe; its body is empty in this class.
     */
    protected void startAnim() {

    }
}
