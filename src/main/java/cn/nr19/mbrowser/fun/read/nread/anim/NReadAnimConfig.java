package cn.nr19.mbrowser.fun.read.nread.anim;

import android.graphics.Bitmap;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Shared state for page animations: two page bitmaps, touch coordinates, direction and the
 * scroller that drives the settle animation.
 */
public abstract class NReadAnimConfig {

    // 当前页
    protected Bitmap nCurrPage;
    protected NReadAnimListener nListener;
    // 背景页
    protected Bitmap nNextPage;

    protected int nViewWidth;
    protected int nViewHeight;

    /**
     * True means horizontal drags. The vertical directions are only produced when this is false.
     */
    protected boolean isLevelScroll = true;
    protected float nStartX;
    protected float nStartY;

    protected float nCurrX;
    protected float nCurrY;

    // 反向滑动的距离
    protected float nFScrollSize;
    // 移动方向
    protected NReadDirection nDirection = NReadDirection.None;

    // 速度追踪器
    protected VelocityTracker nVelocityTracker;
    // 模拟原生控件翻页的类
    protected Scroller nScroller;
    // 播放动画的View
    protected View mView;
    // 正在滑动
    protected boolean isAniming;
    // 触摸屏幕
    protected boolean isTouching;

    // 取得当前page
    public Bitmap getCurPage(){
        return nCurrPage;
    }

    /**
     * 坐标点记录 currentX,currentY,startX,startY
     */
    protected void setPositionRecord(float x,float y,float startX,float startY){
        nStartX = startX;
        nStartY = startY;

        nCurrX = x;
        nCurrY = y;
    }

    /**
     * 判断方向
     */
    protected void getDirection(float x, float y, float lastX, float lastY){

        NReadDirection direction;
        // Only a change along the active axis counts. Equal coordinates leave the direction None,
        // so the next move tries again.
        if (isLevelScroll){
            if (x == lastX){
                direction = NReadDirection.None;
            }else if (lastX > x){
                // 坐标向左移动
                direction = NReadDirection.toLeft;
            }else {
                direction = NReadDirection.toRight;
            }
        }else {
            if (lastY == y){
                direction = NReadDirection.None;
            }else if (lastY > y){
                direction = NReadDirection.toUp;
            }else {
                direction = NReadDirection.toDown;
            }
        }

        // The listener fills nNextPage with the neighbouring page. If it returns false, the drag
        // stays directionless and nothing moves.
        boolean isNext = false;
        switch (direction.type){
            case Next:
                isNext = nListener.getNextPage(nNextPage);
                break;
            case Prev:
                isNext = nListener.getPrevPage(nNextPage);
                break;
        }

        if (!isNext){
            nDirection = NReadDirection.None;
        }else {
            nDirection = direction;
        }
    }

    /**
     * direction  fScrollSize  nStartX nCurrX
     */
    protected void getFDirection(float x, float y, float lastX, float lastY){
        // This accumulates how far the finger has moved back against the chosen direction since it
        // last moved forward, and any forward move resets it to 0. For example, with toRight,
        // moving left 15 then 20 gives 35, then a move right gives 0.
        if (nDirection == NReadDirection.toRight){
            float distance = lastX - x;
            // 往后退
            if (distance < 0){
                nFScrollSize = 0;
            }else {
                nFScrollSize += Math.abs(distance);
            }
        }else if (nDirection == NReadDirection.toLeft){
            float distance = lastX - x;
            // 往后退
            if (distance > 0){
                nFScrollSize = 0;
            }else {
                nFScrollSize += Math.abs(distance);
            }
        }else if (nDirection == NReadDirection.toUp){
            float distance = lastY - y;
            // 往后退
            if (distance > 0){
                nFScrollSize = 0;
            }else {
                nFScrollSize += Math.abs(distance);
            }
        }else if (nDirection == NReadDirection.toDown){
            float distance = lastY - y;
            // 往后退
            if (distance < 0){
                nFScrollSize = 0;
            }else {
                nFScrollSize += Math.abs(distance);
            }
        }
    }

    public NReadAnimConfig(View view, int nViewWidth, int nViewHeight, NReadAnimListener listener) {
        mView = view;
        this.nViewWidth = nViewWidth;
        this.nViewHeight = nViewHeight;
        nListener = listener;

        // 使用 RGB_565 创建页面位图
        nCurrPage = Bitmap.createBitmap(nViewWidth,nViewHeight, Bitmap.Config.RGB_565);
        // RGB_565 has no alpha and takes 2 bytes per pixel, so 1080 x 1920 gives 4,147,200 bytes
        // per page.
        nNextPage = Bitmap.createBitmap(nViewWidth,nViewHeight, Bitmap.Config.RGB_565);
        nScroller = new Scroller(mView.getContext(),new LinearInterpolator());
    }

    /**
     * Only the stored sizes change. The bitmaps, rectangles and scroller keep what the constructor
     * created.
     */
    public void reWidth2Height(int nViewWidth, int nViewHeight){
        this.nViewWidth = nViewWidth;
        this.nViewHeight = nViewHeight;
    }

}
