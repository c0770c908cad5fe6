/*
 * Keeps global state for the MainActivity screens: a main-thread handler, the current MainActivity
 * with a context, the window size and the path config. ctx starts as the application found by
 * reflection and becomes the activity once setAty runs. ininSdCardSort chooses the storage root
 * and rebuilds the config paths from it.
 */
package cn.nr19.mbrowser;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.nr19.mbrowser.app.data.AppConfig;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;

/*
    全局 (MainActivity 版本)
    当前界面、窗口尺寸、主线程 handler 与路径配置
*/
public class MyApp {

    // 主线程
    public static Handler handler = new Handler(Looper.getMainLooper());

    // 当前界面；ctx 先取应用的 Context (界面创建前的字段初始化即要用到)，界面设定后随之更新
    private static MainActivity aty;
    public static Context ctx = currentApplication();

    // 窗口尺寸，由 MainActivity.getPhoneConfig 填写
    public static WinPxInfo winInfo = new WinPxInfo();

    // 路径配置 (Start.inin 时按存储卡设置生成)
    public static AppConfig config = new AppConfig();

    // X5 内核是否可用（未接入 X5 时为 false）
    public static boolean isX5 = false;

    public static class WinPxInfo {
        public int width;
        public int height;
        public int StateBarHeight;
    }

    private static Context currentApplication(){
        try {
            // Looked up by reflection on android.app.ActivityThread. Any failure gives null, so
            // ctx can be null before setAty is called.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setAty(MainActivity activity){
        aty = activity;
        // ctx becomes the activity itself, replacing the application context.
        ctx = activity;
    }

    public static MainActivity getAty(){
        return aty;
    }

    /**
     * 按设置的存储卡标识 (0 sdcard, 1 ext_sdcard) 重建 config 的各路径。
     */
    public static void ininSdCardSort(){
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        if (MSetupUtils.getSaveSdcardSign() == 1) {
            String ext = System.getenv("SECONDARY_STORAGE");
            // Only the first entry is used: a SECONDARY_STORAGE of "/a:/b" gives "/a". An unset or
            // empty variable keeps the primary path.
            if (ext != null && !ext.isEmpty()) sdcard = ext.split(":")[0];
        }
        config.sdcard = sdcard;
        // Runs after sdcard is assigned, so the rebuild sees the chosen root.
        config.inin();
    }
}
