package cn.nr19.utils.android;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/*
    屏幕亮度 (0-255)
*/
public class UUi {

    // 系统亮度，读取失败时为 255
    public static int get屏幕亮度(Context ctx){
        try {
            return Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 255;
        }
    }

    // 仅改变当前界面的亮度
    public static void set屏幕亮度(Activity aty, int brightness){
        WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
        lp.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        aty.getWindow().setAttributes(lp);
    }
}
