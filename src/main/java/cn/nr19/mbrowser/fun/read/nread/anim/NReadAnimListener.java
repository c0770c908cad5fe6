package cn.nr19.mbrowser.fun.read.nread.anim;

import android.graphics.Bitmap;

/**
 * Page callbacks fill the given bitmap and return false when that page does not exist.
 */
public interface NReadAnimListener {
    // 获取下一页page内容
    boolean getNextPage(Bitmap page);

    // 获取上一页page内容
    boolean getPrevPage(Bitmap page);

    // 重设当前页数据
    void reCurPage();

    // 动画结束后的回调
    void pageChange(boolean isNext);

}
