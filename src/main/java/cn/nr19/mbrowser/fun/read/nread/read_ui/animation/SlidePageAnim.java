/*
 * Slides both pages together, with the new page exactly one view width beside the old. At width
 * 1080, off -200 puts the old page at x -200 and the new page at 880.
 */
package cn.nr19.mbrowser.fun.read.nread.read_ui.animation;

import android.graphics.Canvas;
import android.view.View;

/*
    滑动翻页：两页一同横向移动
*/
public class SlidePageAnim extends HorizonPageAnim {

    public SlidePageAnim(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float off = offset();
        if (mDirection == Direction.NEXT) {
            off = Math.min(0, off);
            canvas.drawBitmap(mCurBitmap, off, 0, null);
            canvas.drawBitmap(mNextBitmap, off + mViewWidth, 0, null);
        } else {
            off = Math.max(0, off);
            canvas.drawBitmap(mNextBitmap, off - mViewWidth, 0, null);
            canvas.drawBitmap(mCurBitmap, off, 0, null);
        }
    }
}
