/*
 * Callbacks that fill page bitmaps and report whether a turn completed.
 */
package cn.nr19.mbrowser.fn.read.view_book.anim;

import android.graphics.Bitmap;

public interface NReadAnimListener {
    void pageChange(boolean isNext);
    void reCurPage();
    boolean getNextPage(Bitmap bitmap);
    boolean getPrevPage(Bitmap bitmap);
}
