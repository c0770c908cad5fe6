package cn.nr19.browser.widget.cn;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/*
    界面全屏：隐藏状态栏与导航栏
*/
public class FullScreenTools {

    public static void startFullScreen(Activity ctx){
        ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ctx.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void cancelFullScreen(Activity ctx){
        ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ctx.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    // 仅隐藏状态栏
    public static void hideStatusBar(Activity ctx){
        ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
