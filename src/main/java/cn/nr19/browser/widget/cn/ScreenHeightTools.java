package cn.nr19.browser.widget.cn;

import android.app.Activity;
import android.util.DisplayMetrics;

/*
    屏幕真实高度（含状态栏与导航栏）
*/
public class ScreenHeightTools {

    public static int getRealHight(Activity ctx){
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }
}
