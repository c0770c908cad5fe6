/*
 * Drives a page-turn gesture over two page bitmaps: onTouch tracks the drag and fixes a direction
 * once the listener supplies the neighbouring page, and release hands over to the subclass's
 * startAnim. computScroll advances the Scroller each frame. At its end it swaps the bitmaps for a
 * completed turn and reports the outcome. draw picks the moving or the static frame from the
 * shared flags.
 */
package cn.nr19.mbrowser.fn.read.view_book.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public abstract class BookAnim extends BookAnimConfig {

    /**
     * Set by startAnim and read by computScroll; true means the turn snaps back.
     */
    protected boolean isCancel;



    protected NReadAnimGetPageType nNextType = NReadAnimGetPageType.None;

    public BookAnim(View mView, int nViewWidth, int nViewHeight, NReadAnimListener nListener) {
        super(mView, nViewWidth, nViewHeight, nListener);
    }

    public void re(){
        if(isAniming){
            isAniming = false;
        }

        if(isTouching){
            isTouching = false;
        }
        nListener.reCurPage();
        mView.postInvalidate();
    }

    public void draw(Canvas canvas) {
        if (isAniming || isTouching) {
            drawScrolling(canvas);
        } else {
            drawStatic(canvas);
        }
    }

    protected void drawStatic(Canvas canvas){
        nListener.reCurPage();
        canvas.drawBitmap(nCurrPage, 0, 0, null);
    }

    protected abstract void drawScrolling(Canvas canvas);

    protected abstract void startAnim();

    /** 推进滚动动画，结束时交换页面并通知翻页结果 */
    public void computScroll() {
        // Once the scroll reaches its end the flags are reset, so the next draw falls back to
        // drawStatic.
        if(nScroller.computeScrollOffset()){
            if (isAniming) {
                nCurrX = nScroller.getCurrX();
                nCurrY = nScroller.getCurrY();
                if (nCurrX == nScroller.getFinalX()
                        && nCurrY == nScroller.getFinalY()) {
                    isAniming = false;
                    nDirection = NReadDirection.None;
                    nNextType = NReadAnimGetPageType.None;
                    // A completed turn has left the new page in nNextPage, so the swap makes it
                    // current. pageChange gets false after a snap-back.
                    if (!isCancel && isLevelScroll) {
                        Bitmap temp = nCurrPage;
                        nCurrPage = nNextPage;
                        nNextPage = temp;
                    }
                    nListener.pageChange(!isCancel);
                }
                mView.postInvalidate();
            }
        }
    }

    public void onTouch(MotionEvent event) {
        if (isAniming) {
            return;
        }
        if (nVelocityTracker == null) {
            nVelocityTracker = VelocityTracker.obtain();
        }
        nVelocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                nStartX = x;
                nStartY = y;
                nCurrX = x;
                nCurrY = y;
                nFScrollSize = 0;
                nDirection = NReadDirection.None;
                isTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isTouching) { return;}
                nVelocityTracker.computeCurrentVelocity(1000);
                if (nDirection == NReadDirection.None) {
                    // Until a direction is fixed, each move returns early, so the reference point
                    // stays at the last accepted position.
                    getDirection(x, y, nCurrX, nCurrY);
                }
                if (nDirection == NReadDirection.None) { return; }
                getFDirection(x, y, nCurrX, nCurrY);
                mView.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                if(nDirection.type != NReadAnimGetPageType.None){
                    startAnim();
                }

                // Recycled only after startAnim, which reads the velocity computed on the last
                // move.
                nVelocityTracker.recycle();
                nVelocityTracker = null;
                break;
        }
        // Updated last because the direction checks compare the new point with the previous one.
        nCurrX = x;
        nCurrY = y;
    }
}
