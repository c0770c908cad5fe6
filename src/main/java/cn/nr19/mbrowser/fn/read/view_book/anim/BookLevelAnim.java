/*
 * Adds the horizontal release step for the cover and slide turns: it chooses to complete or
 * cancel, then runs the Scroller so nCurrX ends a page width from nStartX or back at it.
 */
package cn.nr19.mbrowser.fn.read.view_book.anim;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public abstract class BookLevelAnim extends BookAnim{


    /**
     * Field initialisers run after the superclass constructor, so these start at the full view
     * size.
     */
    protected Rect nLeftSrcRect = new Rect(0, 0, nViewWidth, nViewHeight);
    protected Rect nLeftDstRect = new Rect(0, 0, nViewWidth, nViewHeight);
    protected Rect nRightSrcRect = new Rect(0, 0, nViewWidth, nViewHeight);
    protected Rect nRightDstRect = new Rect(0, 0, nViewWidth, nViewHeight);

    public BookLevelAnim(View mView, int nViewWidth, int nViewHeight,
                    NReadAnimListener nListener) {
        super(mView, nViewWidth, nViewHeight, nListener);
    }


    public void changePage(){
        Bitmap temp = nCurrPage;
        nCurrPage = nNextPage;
        nNextPage = temp;
    }

    @Override
    protected void startAnim() {
        int velocity = (int) Math.abs(nVelocityTracker.getXVelocity());
        if (velocity < 10) {
            velocity = 10;
        }
        // Cancel when the finger moved back more than a tenth of the width, or moved back at all
        // and left faster than 600 pixels per second.
        isCancel = nFScrollSize > nViewWidth/10 ||
                (nFScrollSize > 0 && velocity > 600);

        int offset = (int) Math.abs(nStartX - nCurrX);
        int dx;
        // Example: width 1000, toLeft, offset 300: completing gives dx -700, cancelling gives dx
        // 300.
        if(nDirection == NReadDirection.toRight){
            if (isCancel) {
                dx = -offset;
            } else { // 完整翻页
                dx = nViewWidth - offset;
            }
        }else{
            if (isCancel) {
                dx = offset;
            } else {
                dx = -(nViewWidth - offset);
            }
        }

        int duration;
        if (isCancel) {
            // Velocity is at least 10, so the division is safe; 700 pixels at 2000 per second
            // gives 350, clamped to 200.
            duration = offset * 1000 / velocity;// 按速度计算时长
        } else {
            duration = (nViewWidth - offset) * 1000 / velocity;
        }
        if (duration < 10) {// 限制最短时长
            duration = 10;
        }
        if (duration > 200) {
            duration = 200;
        }
        isAniming = true;

        // 开启动画
        nScroller.startScroll((int) nCurrX, 0, dx, 0, duration);
        mView.invalidate();
    }
}
