package cn.m.cn;

import android.content.Context;

/**
 * 像素换算，中文叫法，同 DensityUtils
 */
public class 像素 {

    /**
     * dp 转 px
     */
    public static int dip2px(Context ctx, float dpValue) {
        return DensityUtils.dip2px(ctx, dpValue);
    }

}
