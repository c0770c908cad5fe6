/*
 * Holds app-wide settings and storage paths as static fields that other code reads directly.
 * inin(cx) first loads the settings through MSetupUtils and then builds the folder paths from the
 * given Context and external storage. The no-argument inin() does the same with the application
 * context, so these values change only when one of these methods runs. joinQQGroup launches a
 * group-join link and reports whether an activity started.
 */
package cn.nr19.mbrowser.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;

/**
 * App环境设置项
 */
public class AppConfig {
    // 页面动画 （浏览器env）
    public static int pageAnim;
    // 全屏显示
    public static boolean fullscreenMode;
    public static boolean fixedNavigation;
    // 启用 智能获取通知栏颜色 (浏览器env)
    public static boolean stateBarColorFollow;
    // 启用 智能获取导航栏颜色 （浏览器env）
    public static boolean navBarColorFollow;
    // 网页文字大小
    public static int webTextSize;
    // 启用加速
    public static boolean enableHardwareAccelerated;
    // 悬浮按钮
    public static boolean enableFButton;
    // 点击除Dia以外的部分时的处理方式
    public static int touchEnableMode;
    // 显示adblock命中提示 （浏览器env）
    public static boolean enableAdblockTips;
    // 启用X5内核 （浏览器env）
    public static boolean enableX5;

    /**
     * The path fields stay null until ininPath runs.
     */
    public static String dataPath;
    // adblock规则路径 （浏览器env）
    public static String adRulePath;
    public static String qmPath;
    public static String tmpPath;
    public static String cachePath;
    public static String fileTmpPath;
    public static String sdcard;
    public static String outPath;
    public static String defaultPath;
    public static String scriptPath;
    public static String downloadPath;

    // frame 界面的设置项
    // 网页内核编号，0 系统，1 X5
    public static int nWebCore;
    // 触发滑动手势长度（屏幕宽度的百分比）
    public static int touchEnablePercentage;
    // 关闭手势翻页动画
    public static boolean enableImageSlideMode;
    // 最大页卡数，0 不限
    public static int maxCachePageSize;
    public static String appDir;
    public static String outQzPath;
    public static String e3Page;

    /**
     * This must run before any code reads these statics, because until then they hold Java
     * defaults (0, false, null).
     */
    public static void inin(Context cx){
        ininConfig();
        ininPath(cx);
    }

    /**
     * 重新读入设置项与路径（如改了存储位置之后），使用程序的 Context
     */
    public static void inin(){
        // Takes the Context from the App companion, so it can be called without an Activity.
        inin(cn.wellalix.config.App.Companion.getContext());
    }

    public static void ininConfig(){
        // The second argument of each get is the default for that key, so a fresh install gets,
        // for example, webTextSize 100 and maxCachePageSize 20.
        fullscreenMode = MSetupUtils.get(MSetupNames.enableFullScreenMode,false);
        fixedNavigation = MSetupUtils.get(MSetupNames.fixedNavigation,true);
        stateBarColorFollow = MSetupUtils.get(MSetupNames.stateBarColorFollow,true);
        navBarColorFollow = MSetupUtils.get(MSetupNames.navBarColorFollow,false);
        pageAnim = MSetupUtils.get("PAGEANIM",0);
        enableAdblockTips = MSetupUtils.get(MSetupNames.enableAdgTips,true);
        webTextSize = MSetupUtils.get(MSetupNames.webtextsize,100);
        enableHardwareAccelerated = MSetupUtils.get("enableHardwareAccelerated",true);
        touchEnableMode = MSetupUtils.getTouchEnableMode();
        pageAnim = MSetupUtils.get("PAGEANIM",0);
        enableFButton = MSetupUtils.get("enableFloatButton",false);
        nWebCore = MSetupUtils.get(MSetupNames.webviewCore,0);
        // This is a percentage of screen width, so the default 8 on a 1080-pixel-wide screen means
        // a swipe of about 86 pixels.
        touchEnablePercentage = MSetupUtils.get(MSetupNames.touchEnablePercentage,8);
        enableImageSlideMode = MSetupUtils.get(MSetupNames.enableImageSlideMode,false);
        maxCachePageSize = MSetupUtils.get(MSetupNames.maxCachePageSize,20);
    }

    private static void ininPath(Context cx){
        // os
        AppConfig.dataPath = cx.getFilesDir() + "/";

        AppConfig.adRulePath = AppConfig.dataPath+"adblock/";
        AppConfig.qmPath = AppConfig.dataPath+"qm/";

        // tmpPath is an m/ folder inside the cache directory and ends with a slash.
        AppConfig.tmpPath = cx.getCacheDir().getPath()+"/m/";
        AppConfig.cachePath = cx.getCacheDir().getAbsolutePath();

        // other
        AppConfig.sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

        // When external storage gives an empty path, this relative value becomes the prefix of
        // every sdcard-based path below.
        if(J.empty(AppConfig.sdcard)) AppConfig.sdcard = "sdcard/";

        // defaultPath ends with a slash and appDir is the same folder without one; the script,
        // export and download folders hang off defaultPath, e.g. <sdcard>/M浏览器/脚本/.
        AppConfig.defaultPath = AppConfig.sdcard+"/M浏览器/";
        AppConfig.appDir = AppConfig.sdcard+"/M浏览器";

        AppConfig.scriptPath = AppConfig.defaultPath+"脚本/";

        AppConfig.outPath = AppConfig.defaultPath+"导出/";
        AppConfig.outQzPath = AppConfig.outPath+"轻站qz/";
        AppConfig.e3Page = AppConfig.outPath+"小虫m2/";

        // Unlike scriptPath and outPath, this has no trailing slash, so callers add one before a
        // file name.
        AppConfig.downloadPath = AppConfig.defaultPath+"下载";
    }

    /**
     * Returns true if an Activity accepted the group-join deep link. Any exception from
     * startActivity (for instance ActivityNotFoundException when no app handles the scheme) shows
     * a text dialog and returns false.
     */
    public static boolean joinQQGroup(Context cx) {
        Intent intent = new Intent();
        String k = "YOUR_QQ_GROUP_KEY";
        String _url = "mqqopensdkapi://bizAgent/qm/qr" +
                "?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+k;

        intent.setData(Uri.parse(_url));
        try {
            cx.startActivity(intent);
            return true;
        } catch (Exception e) {
            String groupStr = "YOUR_QQ_GROUP_NUMBER";
            DiaTools.text(cx,"未发现手Q或安装的版本不支持，已复制群号（"+groupStr+"）到剪辑版，请手动添加！");
            return false;
        }
    }
}
