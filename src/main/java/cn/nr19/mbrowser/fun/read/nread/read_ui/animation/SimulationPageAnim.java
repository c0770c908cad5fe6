/*
 * Keeps the cover turn and adds to its shadow a 60-pixel fold gradient just left of the moving
 * page's edge. The gradient is darkest at the edge and fades leftward over the page.
 */
package cn.nr19.mbrowser.fun.read.nread.read_ui.animation;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/*
    仿真翻页 (简化)：覆盖翻页，原页的翻起边带一道较宽的折页阴影
*/
public class SimulationPageAnim extends CoverPageAnim {

    private final GradientDrawable mFold = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
            new int[]{0x55000000, 0x00000000});

    public SimulationPageAnim(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
    }

    @Override
    protected void drawShadow(Canvas canvas, int left) {
        super.drawShadow(canvas, left);
        mFold.setBounds(left - 60, 0, left, mViewHeight);
        mFold.draw(canvas);
    }
}
