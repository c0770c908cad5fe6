/*
 * Turns pages with no motion: drawMove shows one page whole. startAnim starts the scroll and then
 * aborts it at once, so finishAnim runs before any frame is drawn.
 */
package cn.nr19.mbrowser.fun.read.nread.read_ui.animation;

import android.graphics.Canvas;
import android.view.View;

/*
    无动画：拖动时不移动，松开即换页 (往回拖则不换)
*/
public class NonePageAnim extends HorizonPageAnim {

    public NonePageAnim(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        canvas.drawBitmap(isCancel ? mCurBitmap : mNextBitmap, 0, 0, null);
    }

    @Override
    public void startAnim() {
        super.startAnim();
        abortAnim();
    }
}
