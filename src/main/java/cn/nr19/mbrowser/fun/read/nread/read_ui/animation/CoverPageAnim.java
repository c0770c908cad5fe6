/*
 * Draws the cover turn from PageAnimation's two bitmaps and drag offset. The moving page is drawn
 * over the one beneath it, then a 30-pixel shadow strip is drawn at the moving page's edge.
 */
package cn.nr19.mbrowser.fun.read.nread.read_ui.animation;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/*
    覆盖翻页：下一页时原页被拖开露出新页，上一页时新页从左边盖上来
*/
public class CoverPageAnim extends HorizonPageAnim {

    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});

    public CoverPageAnim(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float off = offset();
        if (mDirection == Direction.NEXT) {
            // The clamp keeps a wrong-way drag from moving the page right. At width 1080 with off
            // -300, the old page is drawn at x -300 and its shadow at 780.
            off = Math.min(0, off);
            canvas.drawBitmap(mNextBitmap, 0, 0, null);
            canvas.drawBitmap(mCurBitmap, off, 0, null);
            drawShadow(canvas, (int) (mViewWidth + off));
        } else {
            off = Math.max(0, off);
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
            // The new page starts one width off to the left. With off 300 at width 1080, it is
            // drawn at -780 and its shadow starts at x 300, its right edge.
            canvas.drawBitmap(mNextBitmap, off - mViewWidth, 0, null);
            drawShadow(canvas, (int) off);
        }
    }

    // 页边阴影
    protected void drawShadow(Canvas canvas, int left) {
        mShadow.setBounds(left, 0, left + 30, mViewHeight);
        mShadow.draw(canvas);
    }
}
