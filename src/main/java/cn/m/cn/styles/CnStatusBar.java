/*
 * Sets an activity's status bar to a white background with dark text, or to gray where text color
 * cannot change, and can toggle the text color by itself. setWhiteBar calls setBarTextColor only
 * on M and above.
 */
package cn.m.cn.styles;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏样式
 */
public class CnStatusBar {

    /**
     * 白色状态栏、深色文字
     * 6.0 以下不能改文字颜色，状态栏用浅灰，白色文字才看得见
     */
    public static void setWhiteBar(Activity aty) {
        Window window = aty.getWindow();
        // Clearing the translucent flag and asking the window to draw the bar background are both
        // needed before setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(Color.WHITE);
            setBarTextColor(aty, true);
        } else {
            window.setStatusBarColor(Color.GRAY);
        }
    }

    /**
     * 状态栏文字颜色
     * @param dark true 深色文字（浅色状态栏用），false 浅色文字（深色状态栏用）
     */
    public static void setBarTextColor(Activity aty, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = aty.getWindow().getDecorView();
        // Reads the current flags and flips only the light-status-bar bit, so other visibility
        // flags on the decor view are kept.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

}
