package cn.m.cn;

import android.content.Context;

/**
 * dp 与 px 互转
 */
public class DensityUtils {

    /**
     * dp 转 px，四舍五入
     * 例：10dp 在 density 为 3 的屏上为 30px
     */
    public static int dip2px(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转 dp，四舍五入
     */
    public static int px2dip(Context ctx, float pxValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
