/*
 * Collects static helpers for unit conversion, clipboard, keyboard, time text, random numbers,
 * sharing, resource and file names, regex tests, window and status bar setup, and writing text
 * files. Several pairs of names call the same AppUtils2 method. The float unit conversions, name
 * and regex tests, status bar calls and file writing are done here or through other helpers.
 */
package cn.nr19.u.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import app.ui.AppUtils2;

/**
 * 常用系统功能的旧叫法，多数交给 app.ui.AppUtils2。
 */
public class Fun {

    public static String getMD5(String text) {
        return AppUtils2.md5(text);
    }

    public static int dip2px(Context ctx, float dp) {
        // Rounds half up: 10 dp at density 2.75 is 27.5, plus 0.5, truncated to 28 px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context ctx, int dp) {
        return AppUtils2.dp2px(ctx, dp);
    }

    public static int dp2px(Context ctx, int dp) {
        return AppUtils2.dp2px(ctx, dp);
    }

    public static int px2dip(Context ctx, float px) {
        // Example: 100 px at density 3 is 33.3, plus 0.5, truncated to 33 dp.
        return (int) (px / ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context ctx, int px) {
        return AppUtils2.px2dp(ctx, px);
    }

    public static int px2dp(Context ctx, int px) {
        return AppUtils2.px2dp(ctx, px);
    }

    public static boolean system_copy(Context ctx, String text) {
        return AppUtils2.copyToClipboard(ctx, text);
    }

    public static boolean copyToClipboard(Context ctx, String text) {
        return AppUtils2.copyToClipboard(ctx, text);
    }

    public static String system_getCopyText(Context ctx) {
        return AppUtils2.getClipboardText(ctx);
    }

    public static boolean isMainThread() {
        return AppUtils2.isMainThread();
    }

    // hide 为 true 时收起输入法
    public static void 系统_隐藏输入法(Context ctx, View view, boolean hide) {
        AppUtils2.toggleKeyboard(ctx, view, hide);
    }

    public static void toggleKeyboard(Context ctx, View view, boolean hide) {
        AppUtils2.toggleKeyboard(ctx, view, hide);
    }

    public static Object clone(Object obj) {
        return AppUtils2.deepCopy(obj);
    }

    public static String 时间_时间戳到日期文本(long time, String format, boolean toInterval) {
        return AppUtils2.formatTime(time, format, toInterval);
    }

    public static String time2String(long time, String format, boolean toInterval) {
        return AppUtils2.formatTime(time, format, toInterval);
    }

    // 较近的时间写成“几分钟前”一类的文字
    public static String convertTimeToFormat(long time) {
        return AppUtils2.formatTime(time, "yyyy-MM-dd HH:mm", true);
    }

    public static int 随机数(int min, int max) {
        return AppUtils2.randomInt(min, max);
    }

    public static int randomInt(int min, int max) {
        return AppUtils2.randomInt(min, max);
    }

    public static void share(Context ctx, String title, String text) {
        AppUtils2.shareText(ctx, title, text);
    }

    // 按名称与类型取资源 id，找不到时为 0
    public static int getResource(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    // 路径最后一段
    public static String getFileName(String path) {
        if (path == null) return null;
        // Example: "/x/y.txt" gives "y.txt"; a path with no slash is returned whole, and one
        // ending in a slash gives an empty string.
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    // text 整体符合正则 regex
    public static boolean equals(String text, String regex) {
        // A null text or pattern gives false rather than an exception.
        if (text == null || regex == null) return false;
        try {
            // matches requires the whole text to match; an invalid pattern throws and is reported
            // as false.
            return text.matches(regex);
        } catch (Exception e) {
            return false;
        }
    }

    // 窗口数据：宽、高、密度、dpi、状态栏高度（像素）
    public static float[] 系统_取窗口数据(Activity ctx) {
        return cn.m.cn.Fun.系统_取窗口数据(ctx);
    }

    // 状态栏透明，界面内容延伸到状态栏下
    public static void 状态栏_设置透明(Activity ctx) {
        android.view.Window w = ctx.getWindow();
        // The translucent flag is cleared and system bar backgrounds are enabled because
        // setStatusBarColor only applies under those conditions; the layout flags let content
        // extend under the bar.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }

    // 全屏时隐藏状态栏
    public static void hideStatusBar(Context ctx, boolean hide) {
        // Only an Activity has a window to change; other contexts are ignored.
        if (!(ctx instanceof Activity)) return;
        Activity a = (Activity) ctx;
        if (hide) a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 在目录 dir 下写出文本文件 name
    public static boolean 文件_写出文本文件(Context ctx, String dir, String name, String text) {
        if (dir == null || name == null) return false;
        // Adds a separator only when dir lacks a trailing one: "/x" and "a.txt" give "/x/a.txt".
        String path = dir.endsWith("/") ? dir + name : dir + "/" + name;
        return UFile.outTextFile(path, text);
    }
}
