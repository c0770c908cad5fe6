/*
 * Vertical scroll turn. The constructor switches the base class to vertical, so offset() follows Y
 * and taps split into top and bottom halves. drawMove stacks the two pages one view height apart,
 * shifted in by the margins.
 */
package cn.nr19.mbrowser.fun.read.nread.read_ui.animation;

import android.graphics.Canvas;
import android.view.View;

/*
    滚动翻页：纵向拖动，两页上下相接移动
    marginWidth / marginHeight 为页面四周留空 (绘制时平移)
*/
public class ScrollPageAnim extends PageAnimation {

    private final int mMarginWidth;
    private final int mMarginHeight;

    public ScrollPageAnim(int w, int h, int marginWidth, int marginHeight, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
        mMarginWidth = marginWidth;
        mMarginHeight = marginHeight;
        vertical = true;
    }

    // 重画当前页前停下动画
    public void resetBitmap() {
        abortAnim();
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float off = offset();
        canvas.save();
        canvas.translate(mMarginWidth, mMarginHeight);
        if (mDirection == Direction.NEXT) {
            off = Math.min(0, off);
            canvas.drawBitmap(mCurBitmap, 0, off, null);
            // For example, at height 1600 with off -400, the old page is drawn at y -400 and the
            // new one at 1200, directly below it.
            canvas.drawBitmap(mNextBitmap, 0, off + mViewHeight, null);
        } else {
            off = Math.max(0, off);
            canvas.drawBitmap(mNextBitmap, 0, off - mViewHeight, null);
            canvas.drawBitmap(mCurBitmap, 0, off, null);
        }
        canvas.restore();
    }
}
