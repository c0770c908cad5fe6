package cn.nr19.mbrowser.fun.read.nread.anim;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Horizontal animations that settle along X only. The rectangles start full size and subclasses
 * crop them per frame.
 */
public abstract class NReadLevelAnim extends NReadAnim {

    // 截取的矩形区域
    protected Rect nLeftSrcRect;
    protected Rect nLeftDstRect;
    protected Rect nRightSrcRect;
    protected Rect nRightDstRect;

    public NReadLevelAnim(View view, int nViewWidth, int nViewHeight, NReadAnimListener listener) {
        super(view,nViewWidth,nViewHeight,listener);
        // 初始化矩形区域
        nLeftSrcRect = new Rect(0, 0, nViewWidth, nViewHeight);
        nLeftDstRect = new Rect(0, 0, nViewWidth, nViewHeight);
        nRightSrcRect = new Rect(0, 0, nViewWidth, nViewHeight);
        nRightDstRect = new Rect(0, 0, nViewWidth, nViewHeight);
    }

    /**
     * 交换两个页面位图  用于页面切换,无论是滑动切换还是动画切换
     */
    public void changePage(){
        // This is the same swap computScroll performs after a finished turn.
        Bitmap nTem = nCurrPage;
        nCurrPage = nNextPage;
        nNextPage = nTem;
    }

    /**
     * 将屏幕内容切换成滚动动画
     */
    @Override
    protected void startAnim(){
        int dx;
        int velocity = (int) Math.abs(nVelocityTracker.getXVelocity());

        // A floor of 10 px/s avoids dividing by zero in the duration below.
        if(velocity < 10){
            velocity = 10;
        }

        // && binds tighter than ||. A drag cancels on a back-drag over a tenth of the width (108
        // px at 1080), or on any back-drag ending faster than 600 px/s.
        isCancel = nFScrollSize > nViewWidth / 10 || nFScrollSize > 0 && velocity > 600;

        int dis = (int) Math.abs(nStartX - nCurrX);
        if (nDirection == NReadDirection.toRight){
            // toRight finishes by scrolling the remaining width right, or cancels back by dis. The
            // other directions mirror this.
            dx = isCancel ? -dis : nViewWidth - dis;
        } else {
            dx = isCancel ? dis : -(nViewWidth - dis);
        }

        // With width 1080, dis 300 and velocity 2000, the duration is 1000*780/2000 = 390 ms,
        // which is clamped to 200.
        int duration;
        if (isCancel) {
            duration = 1000 * dis / velocity; //dis 当前的拖动距离
        } else {
            duration = 1000 * (nViewWidth - dis) / velocity;
        }
        if (duration < 10){
            duration = 10;
        }
        if (duration > 200){
            duration = 200;
        }

        isAniming = true;

        // 开始动画,调用 computeScrollOffset()
        nScroller.startScroll((int) nCurrX, 0, dx, 0, duration);
        mView.invalidate();
    }

}
