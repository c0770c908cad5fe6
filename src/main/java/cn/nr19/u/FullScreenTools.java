/*
 * Switches an Activity between sensor landscape and portrait and sets system UI visibility flags
 * to hide or restore the system bars. Both flag changes first confirm that a navigation bar is
 * present: checkDeviceHasNavigationBar asks the platform configuration, and isNavigationBarExist
 * looks for the bar's background view in the window's decor view. When either check fails, only
 * the orientation changes.
 */
package cn.nr19.u;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class FullScreenTools {

    private static final String NAVIGATION = "navigationBarBackground";




    /**
     * 设置横屏
     */
    public static void startFullScreen(Activity aty) {
        // SENSOR_LANDSCAPE allows either landscape direction, following the device sensor.
        aty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 取消横屏
     * @param aty 当前的Activity
     */
    public static void cancelFullScreen(Activity aty){
        aty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setSystemUiVisibility replaces the whole flag set, so this drops the hide flags set by
        // hideStatusBar and leaves only the layout-fullscreen flag.
        if(checkDeviceHasNavigationBar(aty)){
            if(isNavigationBarExist(aty))
                aty.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }



    /**
     * 隐藏状态栏
     * @param aty 当前Activity
     */
    public static void hideStatusBar(Activity aty) {
        // On a device without a detected navigation bar nothing is changed here, so the status bar
        // stays visible.
        if(checkDeviceHasNavigationBar(aty))
            if(isNavigationBarExist(aty)){
                // IMMERSIVE_STICKY lets a swipe show the bars briefly and then hide them again,
                // with no flag change needed.
                aty.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
    }

    /**
     * 判断是否存在NavigationBar
     */
    private static boolean isNavigationBarExist(Activity aty) {
        ViewGroup vp = (ViewGroup) aty.getWindow().getDecorView();
        // Checks only direct children of the decor view; views without an id (-1) are skipped
        // before their resource name is looked up.
        for (int i = 0; i < vp.getChildCount(); i++) {
            vp.getChildAt(i).getContext().getPackageName();
            if (vp.getChildAt(i).getId() != -1 && NAVIGATION.equals(aty.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                return true;
            }
        }
        return false;
    }


    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar boolean; it stays false if that
        // resource cannot be found.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The system property overrides the resource value: "1" forces false and "0" forces
            // true. Any other value, or a reflection failure, keeps the resource result.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    private static void setNavColor(Activity activity,int id) {
        // setNavigationBarColor exists only from API 21; id is a color resource id resolved
        // through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, id));
        }
    }


}
