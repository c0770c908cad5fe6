/*
 * Turns pages on the reading view from drags and taps. onTouchEvent picks a direction, asks the
 * listener for that neighbouring page, and tracks the finger. On release, startAnim runs a
 * Scroller from the current offset to the finished or cancelled position. scrollAnim must be
 * called each frame while the scroller runs, since it moves the touch point and ends the turn.
 * draw hands frames to the subclass's drawMove. isRunning, mDirection and isCancel carry the
 * turn's state between touch handling, scrolling and drawing.
 */
package cn.nr19.mbrowser.fun.read.nread.read_ui.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/*
    翻页动画：拖动或自动翻到上一页/下一页
    mNextBitmap 为当前显示的页 (静止时绘制它)；翻页时先把当前页移到 mCurBitmap，
    再由 OnPageChangeListener.hasNext/hasPrev 把新页画入 mNextBitmap，动画把 mCurBitmap 移开
    中途退回时调用 pageCancel 并恢复原页
*/
public abstract class PageAnimation {

    public enum Direction {
        NONE, NEXT, PRE
    }

    public interface OnPageChangeListener {
        // 有上一页时换到上一页并返回 true
        boolean hasPrev();
        boolean hasNext();
        // 翻页被取消，退回原页
        void pageCancel();
    }

    protected final View mView;
    protected final OnPageChangeListener mListener;
    protected final int mViewWidth;
    protected final int mViewHeight;
    protected final Scroller mScroller;

    protected Bitmap mCurBitmap;
    protected Bitmap mNextBitmap;

    protected Direction mDirection = Direction.NONE;
    // 为 true 时按纵向拖动
    protected boolean vertical;

    /**
     * mLastX/mLastY keep the previous touch point so each move event can tell which way the finger
     * last went.
     */
    protected float mStartX, mStartY, mTouchX, mTouchY, mLastX, mLastY;
    protected boolean isMove, isCancel, isRunning;

    public PageAnimation(int w, int h, View view, OnPageChangeListener listener) {
        mViewWidth = w;
        mViewHeight = h;
        mView = view;
        mListener = listener;
        mScroller = new Scroller(view.getContext());
        mCurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Two full-size ARGB_8888 bitmaps use 4 bytes a pixel; at 1080x1920 each takes 8,294,400
        // bytes.
        mNextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    public void setStartPoint(float x, float y) {
        mStartX = x;
        mStartY = y;
        mLastX = x;
        mLastY = y;
    }

    public void setTouchPoint(float x, float y) {
        mLastX = mTouchX;
        mLastY = mTouchY;
        mTouchX = x;
        mTouchY = y;
    }

    public void setDirection(Direction direction) {
        mDirection = direction;
        isCancel = false;
        // 自动翻页前保留当前显示的页
        if (direction != Direction.NONE) keepCurPage();
    }

    // 把当前显示的页存入 mCurBitmap (翻页动画中移开的那一页)
    protected void keepCurPage() {
        new Canvas(mCurBitmap).drawBitmap(mNextBitmap, 0, 0, null);
    }

    protected float offset() {
        // This is the signed distance from the start point. Dragging left from x 800 to 300 gives
        // -500, so NEXT turns run negative and PRE turns positive.
        return vertical ? mTouchY - mStartY : mTouchX - mStartX;
    }

    protected int size() {
        return vertical ? mViewHeight : mViewWidth;
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running turn first lets its finishAnim settle the bitmaps before the
                // new gesture starts.
                abortAnim();
                setStartPoint(x, y);
                setTouchPoint(x, y);
                isMove = false;
                isCancel = false;
                mDirection = Direction.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(mView.getContext()).getScaledTouchSlop();
                if (!isMove) {
                    float d = vertical ? y - mStartY : x - mStartX;
                    // Moves within the touch slop are not yet a drag. With a slop of 24, a move of
                    // -20 returns without turning.
                    if (Math.abs(d) <= slop) return true;
                    isMove = true;
                    // The first real move fixes the direction: left (or up) means NEXT. If there
                    // is no such page, mDirection becomes NONE and the check below ignores the
                    // rest of the gesture.
                    if (!turn(d < 0 ? Direction.NEXT : Direction.PRE)) return true;
                }
                if (mDirection == Direction.NONE) return true;
                setTouchPoint(x, y);
                // Only the latest step counts, so a drag that turns back after going far still
                // cancels.
                float move = vertical ? mTouchY - mLastY : mTouchX - mLastX;
                // 往回拖即视为取消
                if (move != 0) isCancel = mDirection == Direction.NEXT ? move > 0 : move < 0;
                isRunning = true;
                mView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isMove) {
                    // 轻点：左(上)半边上一页，右(下)半边下一页
                    boolean next = vertical ? y > mViewHeight / 2f : x > mViewWidth / 2f;
                    // The tap side picks the direction; at width 1080, x 700 > 540 gives NEXT.
                    if (!turn(next ? Direction.NEXT : Direction.PRE)) return true;
                }
                if (mDirection == Direction.NONE) return true;
                startAnim();
                mView.invalidate();
                break;
        }
        return true;
    }

    // 开始翻向 direction，没有该页时返回 false
    private boolean turn(Direction direction) {
        // The shown page is saved before the listener draws the neighbour into it. This happens
        // even when the listener then reports no page.
        keepCurPage();
        boolean has = direction == Direction.NEXT ? mListener.hasNext() : mListener.hasPrev();
        mDirection = has ? direction : Direction.NONE;
        return has;
    }

    // 从当前位置滑到翻页完成 (或取消时回到原处)
    public void startAnim() {
        float off = offset();
        // Example: at width 1080, off -300, NEXT and not cancelled gives target -1080, d -780, and
        // duration max(100, 780*400/1080) = 288 ms.
        float target = isCancel ? 0 : (mDirection == Direction.NEXT ? -size() : size());
        int start = (int) off;
        int d = (int) (target - off);
        // A full page takes 400 ms and the duration never drops below 100 ms. max(1, size()) keeps
        // a zero size from dividing by zero.
        int duration = Math.max(100, Math.abs(d) * 400 / Math.max(1, size()));
        mScroller.startScroll(start, 0, d, 0, duration);
        isRunning = true;
    }

    public void scrollAnim() {
        if (!mScroller.computeScrollOffset()) return;
        float off = mScroller.getCurrX();
        // Writing the scroller position back as an offset from the start point is how offset() in
        // drawMove follows the animation.
        if (vertical) mTouchY = mStartY + off; else mTouchX = mStartX + off;
        if (mScroller.isFinished()) finishAnim();
        mView.postInvalidate();
    }

    public void abortAnim() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            finishAnim();
        }
    }

    private void finishAnim() {
        // The isRunning guard lets both abortAnim and scrollAnim call this, while the restore and
        // pageCancel still run once per turn.
        if (!isRunning) return;
        isRunning = false;
        if (isCancel) {
            // 恢复原页
            new Canvas(mNextBitmap).drawBitmap(mCurBitmap, 0, 0, null);
            mListener.pageCancel();
        }
        mDirection = Direction.NONE;
        isCancel = false;
    }

    public void draw(Canvas canvas) {
        if (isRunning && mDirection != Direction.NONE) drawMove(canvas);
        else canvas.drawBitmap(mNextBitmap, 0, 0, null);
    }

    // 动画中：mCurBitmap 为原页，mNextBitmap 为新页，offset() 为拖动距离
    protected abstract void drawMove(Canvas canvas);

    public Bitmap getBgBitmap() {
        return mNextBitmap;
    }

    public Bitmap getNextBitmap() {
        return mNextBitmap;
    }
}
