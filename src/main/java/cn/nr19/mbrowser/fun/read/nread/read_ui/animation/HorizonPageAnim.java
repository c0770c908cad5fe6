/*
 * Base for sideways page turns. keepCurPage copies nothing here, so the shown page reaches
 * mCurBitmap only through changePage swapping the two bitmap references.
 */
package cn.nr19.mbrowser.fun.read.nread.read_ui.animation;

import android.graphics.Bitmap;
import android.view.View;

/*
    横向翻页动画
*/
public abstract class HorizonPageAnim extends PageAnimation {

    public HorizonPageAnim(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
    }

    // 换页：当前显示的页移作原页，新页画入 mNextBitmap
    public void changePage() {
        Bitmap b = mCurBitmap;
        mCurBitmap = mNextBitmap;
        mNextBitmap = b;
    }

    @Override
    protected void keepCurPage() {
        // 由 changePage 交换，这里不复制
    }
}
