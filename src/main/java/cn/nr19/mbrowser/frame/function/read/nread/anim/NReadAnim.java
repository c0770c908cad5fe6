/*
 * Turns touch input into a page-turn gesture and drives its animation, leaving page drawing and
 * the fling to subclasses. onTouch records the press and fixes a direction on the first usable
 * move, which also has the listener render the target page into the back bitmap. It then tracks
 * reverse movement and calls startAnim on release. computScroll steps the Scroller each frame, and
 * at the end swaps the bitmaps for a completed turn and reports the outcome. draw chooses static
 * or scrolling rendering from the isAniming and isTouching flags.
 */
package cn.nr19.mbrowser.frame.function.read.nread.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public abstract class NReadAnim extends NReadAnimConfig {

    // 判断是否要取消动画
    protected boolean isCancel;

    // 根据滑动的方向取得要加载的页面类型
    protected NReadAnimGetPageType nNextType = NReadAnimGetPageType.None;

    public NReadAnim(View view, int nViewWidth, int nViewHeight, NReadAnimListener listener) {
        super(view,nViewWidth,nViewHeight,listener);
    }

    // 重置状态并刷新当前页
    public void re(){
        if (isAniming){
            isAniming = false;
        }
        if (isTouching){
            isTouching = false;
        }

        nListener.reCurPage();
        mView.postInvalidate();
    }

    // 绘制
    public void draw(Canvas canvas){
        if (!isAniming && !isTouching){
            drawStatic(canvas);
        }else {
            drawScrolling(canvas);
        }
    }

    // 当没有滑动状态时的绘制
    protected void drawStatic(Canvas canvas){
        // Asks the listener to refresh the current page before each static frame, so nCurrPage
        // shows the host's latest content.
        nListener.reCurPage();
        canvas.drawBitmap(nCurrPage,0f,0f,null);
    }

    // Scroller 逻辑计算
    public void computScroll(){
        // 判断当前 Scroller 对象是否完成滚动,若没完成则调用模拟滑动
        if (nScroller.computeScrollOffset() && isAniming){
            // 取得当前滑动的坐标值
            nCurrX = nScroller.getCurrX();
            nCurrY = nScroller.getCurrY();

            // 在移动完成时的回调
            if (nCurrX == nScroller.getFinalX() && nCurrY == nScroller.getFinalY()){
                isAniming = false;
                nDirection = NReadDirection.None;
                nNextType = NReadAnimGetPageType.None;
                // A cancelled turn keeps the old page, and only completed horizontal turns swap,
                // which makes the freshly loaded page current.
                if (!isCancel && isLevelScroll){
                    // 交换当前页与下一页
                    Bitmap temBitmap = nCurrPage;
                    nCurrPage = nNextPage;
                    nNextPage = temBitmap;
                }
                nListener.pageChange(!isCancel);
            }
            mView.postInvalidate();
        }
    }

    // 触摸事件
    public void onTouch(MotionEvent event){
        // 当在动画的过程中, 禁止再次触摸,造成逻辑混乱
        if (isAniming) return;

        if (nVelocityTracker == null){
            nVelocityTracker = VelocityTracker.obtain();
        }
        //将当前动作添加到其中
        nVelocityTracker.addMovement(event);

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()){
            // 手指触摸下去
            case MotionEvent.ACTION_DOWN:
                // 坐标点记录 x,y,currentX,currentY
                nStartX = x;
                nStartY = y;
                nCurrX = x;
                nCurrY = y;
                nFScrollSize = 0;
                nDirection = NReadDirection.None;
                isTouching = true;
                break;
            // 手指移动的时候
            case MotionEvent.ACTION_MOVE:
                if (!isTouching){
                    return;
                }

                // 计算当前速度
                nVelocityTracker.computeCurrentVelocity(1000);

                // 确认移动方向
                if (nDirection == NReadDirection.None){
                    getDirection(x,y,nCurrX,nCurrY);
                }
                // 刷新视图 Canvas(Bitmap) 滑动
                if (nDirection == NReadDirection.None){
                    // Returning here skips the position update at the end, so the next move is
                    // still compared with the last recorded point.
                    return;
                }
                getFDirection(x,y,nCurrX,nCurrY);
                mView.postInvalidate();
                break;
            // 手指离开时
            case MotionEvent.ACTION_UP:
                isTouching = false;
                // Releasing before a direction was fixed, or when no page existed, starts no
                // animation.
                if (nDirection.type != NReadAnimGetPageType.None){
                    startAnim();
                }

                // Recycled only after startAnim, because startAnim reads the velocity from this
                // tracker.
                nVelocityTracker.recycle();
                nVelocityTracker = null;

                break;
        }

        nCurrX = x;
        nCurrY = y;
    }

    /***
     * 当触摸过程中的绘制
     */
    protected abstract void drawScrolling(Canvas canvas);

    // 开始动画
    protected abstract void startAnim();

}
