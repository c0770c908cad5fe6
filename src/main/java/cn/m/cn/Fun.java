/*
 * Static helpers for hashing text, regex checks, random numbers, copies by serialization,
 * timestamp text, the clipboard, the soft keyboard, screen metrics, the status bar, resource
 * lookup and writing a text file. Timestamp text goes through 时间_时间戳到日期文本, which tries
 * toIntervalText first and uses the date pattern only when that gives null. The file writer hands
 * off to CnFile.outTextFile.
 */
package cn.m.cn;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 常用功能
 */
public class Fun {

    /**
     * A single Random is shared by every call to 随机数.
     */
    private static final Random nRandom = new Random();

    /*------------------ 文本 ------------------*/

    /**
     * 取文本的 MD5，32 位小写十六进制
     * @return 文本为 null 或出错时返回 null
     */
    public static String getMD5(String text) {
        // The UTF-8 bytes are hashed, so non-ASCII text gives the same digest on every device.
        if (text == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking turns a negative byte such as -1 into 255; values below 16 get a leading
                // zero, so 0x0a prints as "0a" and the result is always 32 characters.
                int v = b & 0xFF;
                if (v < 0x10) sb.append('0');
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文本是否整体符合正则
     * 例：equals(".text()","\\..{1,4}(.*?).*?") 为 true，equals("abc",同上) 为 false
     * 任一为 null 或正则有误时为 false
     */
    public static boolean equals(String text, String regex) {
        if (text == null || regex == null) return false;
        try {
            // matches() requires the whole text to fit, and DOTALL lets . match line breaks too;
            // an invalid regex throws PatternSyntaxException, which is caught here.
            return Pattern.compile(regex, Pattern.DOTALL).matcher(text).matches();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 随机数，两端都含
     * 例：随机数(0,3) 为 0、1、2、3 之一
     */
    public static int 随机数(int min, int max) {
        // Reversed ends give the same range: 随机数(5, 2) becomes min 2 and max 5, so 2 + nextInt(4)
        // gives 2 to 5.
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        return min + nRandom.nextInt(max - min + 1);
    }

    /*------------------ 对象 ------------------*/

    /**
     * 深拷贝，对象（及其成员）需实现 Serializable
     * @return 拷贝失败返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T obj) {
        if (obj == null) return null;
        try {
            // The object is written to bytes and read back as a new object graph; a member that is
            // not Serializable throws, and the method returns null.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(obj);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()));
            T copy = (T) in.readObject();
            in.close();
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*------------------ 时间 ------------------*/

    /**
     * 时间戳转日期文本
     * @param time 时间戳，毫秒
     * @param format 日期格式，为空时用 yyyy-MM-dd HH:mm:ss
     * @param toInterval 为 true 时近期的时间写成“刚刚”“5分钟前”这类文字
     */
    public static String 时间_时间戳到日期文本(long time, String format, boolean toInterval) {
        if (toInterval) {
            String t = toIntervalText(time);
            if (t != null) return t;
        }
        // SimpleDateFormat uses the device's default locale and time zone.
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /**
     * 时间戳（毫秒）转为与现在相隔的文字
     * 一分钟内“刚刚”，一小时内“n分钟前”，一天内“n小时前”，一月内“n天前”，更早的写日期
     */
    public static String convertTimeToFormat(long time) {
        // Dates 30 days old or older fall through to the yyyy-MM-dd pattern.
        return 时间_时间戳到日期文本(time, "yyyy-MM-dd", true);
    }

    // 相隔一月内的写成文字，否则返回 null
    private static String toIntervalText(long time) {
        // Whole seconds since time; each step uses integer division, so 5400 seconds gives 1小时前
        // and 59 seconds gives 刚刚.
        long interval = (System.currentTimeMillis() - time) / 1000;
        if (interval < 60) return "刚刚"; // 含未来的时间
        if (interval < 60 * 60) return interval / 60 + "分钟前";
        if (interval < 60 * 60 * 24) return interval / 60 / 60 + "小时前";
        if (interval < 60 * 60 * 24 * 30) return interval / 60 / 60 / 24 + "天前";
        return null;
    }

    /*------------------ 系统 ------------------*/

    /**
     * 复制文本到剪贴板
     */
    public static boolean system_copy(Context ctx, String text) {
        if (ctx == null || text == null) return false;
        try {
            ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 取剪贴板里的文本，没有时返回 null
     */
    public static String system_getCopyText(Context ctx) {
        try {
            ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null || !cm.hasPrimaryClip()) return null;
            ClipData data = cm.getPrimaryClip();
            if (data == null || data.getItemCount() < 1) return null;
            // Only the first item is read; coerceToText also turns a URI or intent item into text.
            CharSequence t = data.getItemAt(0).coerceToText(ctx);
            return t == null ? null : t.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 隐藏或弹出输入法
     * @param view 输入框
     * @param hide true 收起输入法，false 让输入框取得焦点并弹出输入法
     */
    public static void 系统_隐藏输入法(Context ctx, View view, boolean hide) {
        if (ctx == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (hide) {
            // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // The view is made focusable so that requestFocus can succeed before the keyboard is
            // asked for.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // 稍候再弹，刚显示的窗口还没取得焦点时弹不出来
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT), 100);
        }
    }

    /**
     * 取窗口数据
     * @return [0] 宽 px，[1] 高 px，[2] density，[3] densityDpi，[4] 状态栏高 px
     */
    public static float[] 系统_取窗口数据(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float[] data = new float[5];
        data[0] = dm.widthPixels;
        data[1] = dm.heightPixels;
        data[2] = dm.density;
        data[3] = dm.densityDpi;
        // The status bar height comes from the system dimen status_bar_height; when that resource
        // is missing, the entry is 0.
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        data[4] = id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
        return data;
    }

    /**
     * 隐藏或显示状态栏，ctx 须是 Activity（或包着 Activity 的 Context），否则不做什么
     */
    public static void hideStatusBar(Context ctx, boolean hide) {
        // Unwraps ContextWrapper layers until it reaches an Activity; the break stops at a wrapper
        // whose base is itself, and a null base ends the loop because null is not an instance of
        // either type.
        while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
            Context base = ((ContextWrapper) ctx).getBaseContext();
            if (base == ctx) break;
            ctx = base;
        }
        if (!(ctx instanceof Activity)) return;
        Activity aty = (Activity) ctx;
        if (hide) {
            aty.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            aty.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 按名称取资源 id，找不到返回 0
     * 例：getResource(ctx,"title","id") 即 R.id.title
     */
    public static int getResource(Context ctx, String name, String type) {
        if (name == null) return 0;
        // getIdentifier searches only this app's package and returns 0 when nothing matches.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /*------------------ 文件 ------------------*/

    /**
     * 在目录 dir 下写出文本文件 name，目录不存在时先建
     * @return 是否写出成功
     */
    public static boolean 文件_写出文本文件(Context ctx, String dir, String name, String text) {
        if (dir == null || name == null) return false;
        // These null checks repeat those in outTextFile, which also creates the directory.
        return CnFile.outTextFile(dir, name, text);
    }

}
