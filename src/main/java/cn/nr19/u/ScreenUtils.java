/*
 * Reads screen width, height and status bar height in pixels from the context's display metrics
 * and framework resources.
 */
package cn.nr19.u;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtils {

    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** 状态栏高度，取不到时为 0 */
    public static int getStatusHeight(Context ctx) {
        // The framework dimension is looked up by name; an id of 0 means it was not found.
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }
}
