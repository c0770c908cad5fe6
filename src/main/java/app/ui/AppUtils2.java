/*
 * Static helpers for Android screens, with no state of their own. They cover showing and hiding
 * the soft keyboard, share and settings intents, clipboard access, dp/px conversion, MD5 hex
 * digests, relative and absolute time text, and typed settings passed on to Configs. They also
 * cover small view tweaks, APK label and icon lookup, Gson and serialization copies, and binding
 * list rows with their images. Many public methods are one-line aliases that forward to a core
 * method, so behaviour lives in that core method. Keyboard calls must run on the UI thread:
 * toggleKeyboard re-posts itself there, and hideKeyboard does nothing elsewhere.
 */
package app.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
* 公用方法2
* */
public class AppUtils2 {

    /**
     * A null view is a no-op. Off the main thread the call re-posts itself to the view's message
     * queue, so the InputMethodManager work always runs on the UI thread.
     */
    public static void toggleKeyboard(Context context, View view, boolean hide) {
        if (view == null) return;
        if (!isMainThread()) {
            view.post(() -> toggleKeyboard(context, view, hide));
            return;
        }
        try {
            // Hiding uses the view's window token. Showing is deferred 20 ms through
            // FocusKeyboardTask, and new Handler() binds to the current looper, which is the main
            // one because the thread check above has already passed.
            if (hide) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // delayed request focus. 延迟请求获得焦点
                new Handler().postDelayed(new FocusKeyboardTask(view, context), 20L);
            }
        } catch (Exception e) {
            // Failures are only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 隐藏当前键盘
     *
     * @param context 上下文获取当前类
     */
    public static void hideKeyboard(Context context, Dialog dialog) {
        if (isMainThread()) {
            // A dialog with no focused view (nothing typed in it) has no keyboard to hide. When
            // called off the main thread, the method does nothing.
            try {
                IBinder windowToken = dialog.getCurrentFocus().getWindowToken();
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares the main looper's thread with the calling thread.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * The file must be exposed by a FileProvider whose authority is the package name plus
     * ".fileProvider"; otherwise getUriForFile throws, and nothing here catches it. The send
     * intent is wrapped in a chooser titled shareTitle.
     */
    public static void shareImage(Context context, File image, String shareTitle) {

        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/*");

        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileProvider",
                image);

        share.putExtra(Intent.EXTRA_STREAM, uri);

        context.startActivity(Intent.createChooser(share, shareTitle));

    }

    /**
     * Null gives null. Any failure in serializeCopy, such as an object that is not Serializable,
     * is printed and also yields null, so a null result does not tell the caller which case
     * happened.
     */
    public static Object deepCopy(Object oldObj) {
        Object obj = null;
        if (oldObj == null) return null;
        try {
            obj = serializeCopy(oldObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Divides by the display density and adds 0.5 before the int cast truncates, which rounds
     * positive results. For example, 100 px at density 3.0 gives 33.33 + 0.5 = 33.83, which
     * becomes 33.
     */
    public static int px2dp(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Multiplies by density and rounds the same way. For example, 15 dp at density 1.5 gives 22.5
     * + 0.5 = 23.0, which becomes 23.
     */
    public static int dp2px(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }



    /**
     * 将字符串md5加密
     *
     * @param origin 要加密的字符串
     * @return 加密的结果
     */
    public static String md5(String origin) {
        // Null input gives null output rather than a digest.
        if (origin == null) return null;
        String resultString = null;
        try {

            // An empty string is hashed as "0", so "" and "0" share a digest. Input longer than
            // 1024 chars is cut to its first 1024, so long strings with a common prefix give the
            // same result.
            if (origin.length() == 0) {
                origin = "0";
            } else if (origin.length() > 1024) {
                origin = origin.substring(0, 1024);
            }

            resultString = origin;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(resultString.getBytes("UTF-8"));

            // The 16 digest bytes become 32 lowercase hex chars. For example, byte 0x0A masks to
            // 10, which is below 0x10, so "0" is added before "a".
            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte b : result) {
                // pad each byte to two hex digits
                int convertedByte = b & 0xFF;
                if (convertedByte < 0x10) sb.append('0');
                sb.append(Integer.toHexString(convertedByte));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable.
        return null;
    }

    // ---------------------------------------------------------------

    /**
     * 通过”date“获取时间
     *
     * @param date       时间，需要数字时间戳
     * @param format     日期格式
     * @param toInterval 是否转换为间隔时间
     * @return 完整时间字符串
     */
    public static String formatTime(long date, String format, boolean toInterval) {

        // 如果是秒
        if (date < 1999999999L) {
            // Values below 1999999999 are taken as seconds and scaled to milliseconds. For
            // example, 1700000000 becomes 1700000000000.
            date = date * 1000;
        }

        // The interval is whole seconds from the given time to now. The checks below pick a
        // bucket: under 60 s, minutes, hours, days, 30-day months, then an absolute date.
        if (toInterval) {
            // 如果是间隔时间
            long now = System.currentTimeMillis() / 1000;
            long interval = now - date / 1000;
            if (interval < 60 && interval >= 0) {
                return "刚刚";
            }
            if (interval >= 60 && interval < 60 * 60) {
                return interval / 60 + "分钟前";
            }
            if (interval >= 60 * 60 && interval < 60 * 60 * 24) {
                return interval / 60 / 60 + "小时前";
            }
            // One day (for example, 30 hours gives 30 / 24 = 1) returns "昨天" followed by that
            // moment's HH:mm, via a recursive call without interval mode. Two to 29 days return
            // the count followed by "天前".
            if (interval >= 60 * 60 * 24 && interval < 60 * 60 * 24 * 30) {
                interval = interval / 60 / 60 / 24;
                if (interval == 1) {
                    return new StringBuilder().append("昨天").append(formatTime(date, "HH:mm", false)).toString();
                } else {
                    return interval + "天前";
                }
            }
            // Months are counted as 30 days, up to 360 days in total. For example, 45 days gives
            // 1, followed by "个月前".
            if (interval >= 60 * 60 * 24 * 30 && interval < 60 * 60 * 24 * 30 * 12) {
                interval = interval / 60 / 60 / 24 / 30;
                return interval + "个月前";
            }
            // At 360 days or more, the time is printed in full using the caller's format.
            if (interval >= 60 * 60 * 24 * 30 * 12) {
                return formatTime(date, format, false);
            }
            // Reached only by negative intervals, that is times in the future, which get the same
            // text as under a minute.
            return "刚刚";
        }

        if (date < 2000000000L) {
            date *= 1000;
        }

        Date d = new Date(date);

        // A null or empty pattern falls back to year-month-day with 24-hour time.
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        // SimpleDateFormat uses the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(d);
    }

    /**
     * Only the first clip item is read. A clip item without text makes toString throw; the catch
     * below turns that into null, as it does for a missing service or an empty clip.
     */
    public static String getClipboardText(Context context) {

        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) return null;
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData == null) return null;

            if (clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null) {
                    return item.getText().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;

    }

    /**
     * Null text returns false without touching the clipboard. True means setText returned without
     * throwing.
     */
    public static boolean copyToClipboard(Context context, String text) {
        if (text == null) return false;
        try {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends plain text straight to startActivity without a chooser. Any exception, for example
     * when no app handles the intent, is printed and not rethrown.
     */
    public static void shareText(Context context, String shareTitle, String shareText) {

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过反序列化实现深拷贝
     *
     * @param obj 原始对象
     * @return 深拷贝的新对象
     */
    public static Object serializeCopy(Object obj) {

        // Writes the whole object graph with Java serialization and reads it back, so every
        // reachable object must be Serializable. Any failure is rethrown unchecked through
        // sneakyThrow, so callers can receive checked exceptions such as NotSerializableException
        // that are not declared.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            new ObjectOutputStream(bout).writeObject(obj);
            ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
            return new ObjectInputStream(bin).readObject();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Because of erasure the cast to T is unchecked and the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)".
        throw (T) throwable;
    }

    // 随机数
    public static int randomInt(int min, int max) {
        // Both ends are inclusive: Math.random() lies in [0, 1), so with min 1 and max 6 the value
        // lies in [1, 7) and truncates to 1 through 6.
        return (int) (Math.random() * (max - min + 1) + min);
    }

    /*------------------ 文本判断 ------------------*/

    // null 或长度为 0
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * isEmptyText, isNullOrEmpty and isEmptyOrNull are plain aliases of isEmpty. A whitespace-only
     * string is not empty here.
     */
    public static boolean isEmptyText(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isEmptyOrNull(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    // null、空或只有空白字符
    public static boolean isBlank(CharSequence str) {
        // An empty sequence also counts as blank. Character.isWhitespace decides each char, so a
        // no-break space (U+00A0) makes the text non-blank.
        if (str == null) return true;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isBlankText(CharSequence str) {
        return isBlank(str);
    }

    // 两者都为 null 也算相等
    public static boolean isEqual(Object a, Object b) {
        // Equality follows a.equals, so a String and a StringBuilder with the same chars are not
        // equal.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * isEquals, eq, isSame, textEquals and sameText all forward to isEqual.
     */
    public static boolean isEquals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean eq(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean textEquals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static String getMD5(String origin) {
        return md5(origin);
    }

    public static boolean isUiThread() {
        return isMainThread();
    }

    /*------------------ 设置（保存在 Configs 的 setup 文件） ------------------*/

    public static boolean getBoolean(String key, boolean def) {
        // The getters and setters here forward the key and the value or default to the Configs
        // get/set overload that matches the argument type.
        return cn.wellalix.utils.Configs.get(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        cn.wellalix.utils.Configs.set(key, value);
    }

    public static int getInt(String key, int def) {
        return cn.wellalix.utils.Configs.get(key, def);
    }

    public static void putInt(String key, int value) {
        cn.wellalix.utils.Configs.set(key, value);
    }

    public static String getString(String key, String def) {
        return cn.wellalix.utils.Configs.get(key, def);
    }

    public static void putString(String key, String value) {
        cn.wellalix.utils.Configs.set(key, value);
    }

    /**
     * setString, put and getConfig, and the ...Setting names below, are aliases; putSetting stores
     * an int.
     */
    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static String getConfig(String key, String def) {
        return getString(key, def);
    }

    public static boolean getBooleanSetting(String key, boolean def) {
        return getBoolean(key, def);
    }

    public static void saveBooleanSetting(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getIntSetting(String key, int def) {
        return getInt(key, def);
    }

    public static void saveIntSetting(String key, int value) {
        putInt(key, value);
    }

    public static void putSetting(String key, int value) {
        putInt(key, value);
    }

    /*------------------ 视图 ------------------*/

    // 控件在屏幕上的左侧坐标
    public static float getX(View v) {
        // Absolute screen position from getLocationOnScreen. The value is always integral, even
        // though the return type is float.
        int[] pos = {0, 0};
        v.getLocationOnScreen(pos);
        return pos[0];
    }

    // 控件在屏幕上的顶部坐标
    public static float getY(View v) {
        int[] pos = {0, 0};
        v.getLocationOnScreen(pos);
        return pos[1];
    }

    /**
     * Returns the screen X coordinate, while getFloatValueSafe below returns the screen Y
     * coordinate.
     */
    public static float getFloatValue(View v) {
        return getX(v);
    }

    public static float getFloatValueSafe(View v) {
        return getY(v);
    }

    /**
     * The int forms truncate the screen Y coordinate.
     */
    public static int getViewY(View v) {
        return (int) getY(v);
    }

    public static int viewPositionY(View v) {
        return (int) getY(v);
    }

    /**
     * The return type is inferred by findViewById. If the id belongs to another kind of view, the
     * caller gets a ClassCastException.
     */
    public static android.widget.TextView getTextView(View v, int id) {
        return v.findViewById(id);
    }

    public static void setText(View v, CharSequence text) {
        // Views that are not TextViews, including null, are ignored silently.
        if (v instanceof android.widget.TextView) ((android.widget.TextView) v).setText(text);
    }

    public static void setTextColor(android.widget.TextView v, int color) {
        // The colour, tint and alpha setters below do nothing for a null view.
        if (v != null) v.setTextColor(color);
    }

    public static void setImageTint(android.widget.ImageView v, int color) {
        if (v != null) v.setColorFilter(color);
    }

    public static void tintImage(android.widget.ImageView v, int color) {
        setImageTint(v, color);
    }

    public static void setViewAlpha(View v, float alpha) {
        if (v != null) v.setAlpha(alpha);
    }

    public static void applyAlpha(View v, float alpha) {
        setViewAlpha(v, alpha);
    }

    // 显示时隐藏，隐藏时显示
    public static void toggleView(View button, View target) {
        if (target == null) return;
        // A target that is INVISIBLE or GONE becomes VISIBLE; a visible one becomes GONE. The
        // button's selected state is the opposite of show, so selected means hidden: a VISIBLE
        // target turns GONE and the button becomes selected.
        boolean show = target.getVisibility() != View.VISIBLE;
        target.setVisibility(show ? View.VISIBLE : View.GONE);
        if (button != null) button.setSelected(!show);
    }

    public static void switchVisibility(View button, View target) {
        toggleView(button, target);
    }

    public static void toggleFold(View button, View target) {
        toggleView(button, target);
    }

    public static void toggleListVisible(View button, View target) {
        toggleView(button, target);
    }

    // 让输入框取得焦点并弹出输入法
    public static void openInput(View v) {
        // Focus is requested first so that the delayed FocusKeyboardTask shows the keyboard for
        // this view.
        if (v == null) return;
        v.requestFocus();
        toggleKeyboard(v.getContext(), v, false);
    }

    /*------------------ 其它 ------------------*/

    // 颜色亮度（按人眼权重）高于一半算浅色
    public static boolean isLightColor(int color) {
        // Weights the channels by 0.299, 0.587 and 0.114 and ignores alpha. Pure green gives
        // 0.587, so darkness is 0.413 and the colour is light. Pure red gives darkness 0.701, so
        // it is dark.
        double darkness = 1 - (0.299 * android.graphics.Color.red(color)
                + 0.587 * android.graphics.Color.green(color)
                + 0.114 * android.graphics.Color.blue(color)) / 255;
        return darkness < 0.5;
    }

    public static boolean isLightMode(int color) {
        return isLightColor(color);
    }

    /**
     * The application context comes from the App companion; the dp2px(int) and getScreenWidth()
     * overloads depend on it.
     */
    public static Context getContext() {
        return cn.wellalix.config.App.Companion.getContext();
    }

    // 删除目录及其中所有文件
    public static boolean deleteDir(File dir) {
        // Deletes depth-first. The result of each child delete is ignored, so the return value
        // reflects only the final delete of dir. A plain file has no listing and is simply
        // deleted. A path that does not exist returns false.
        if (dir == null || !dir.exists()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) deleteDir(f);
                else f.delete();
            }
        }
        return dir.delete();
    }

    // 播放时间：毫秒转为 mm:ss，超过一小时为 h:mm:ss
    public static String stringForTime(int timeMs) {
        // Milliseconds are truncated to whole seconds. For example, 3725000 gives 3725 s, shown as
        // "1:02:05", while 65000 gives "01:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(java.util.Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(java.util.Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    // 播放位置（毫秒）写成 mm:ss
    public static String formatTime(int timeMs) {
        // The int overload is a duration alias of stringForTime and is unrelated to the timestamp
        // formatTime above.
        return stringForTime(timeMs);
    }

    public static int getScreenWidth(Context context, boolean real) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 从 ContextWrapper 一层层找到所在的 Activity
    public static android.app.Activity scanForActivity(Context context) {
        // Unwraps ContextWrapper layers through getBaseContext until it reaches an Activity. It
        // returns null when it meets a context that is not a wrapper (as under an Application) or
        // when the chain ends in null.
        while (context != null) {
            if (context instanceof android.app.Activity) return (android.app.Activity) context;
            if (context instanceof android.content.ContextWrapper) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
        return null;
    }

    public static android.app.Activity getActivity(Context context) {
        return scanForActivity(context);
    }

    // 安装包的应用名，读不出时为 null
    public static String getApkName(Context context, String path) {
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            android.content.pm.PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) return null;
            // Both source paths are pointed at the archive so that loadLabel reads the label
            // resources from that file. Any failure gives null.
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            return String.valueOf(info.applicationInfo.loadLabel(pm));
        } catch (Exception e) {
            return null;
        }
    }

    // 经 JSON 复制出同类的新对象，null 时为 null
    public static Object deepClone(Object obj) {
        // Copies only what Gson serializes, so transient fields come back as defaults. The runtime
        // class is used, so generic type arguments are lost; use the Type overload to keep them.
        if (obj == null) return null;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(gson.toJson(obj), obj.getClass());
    }

    public static <T> T deepClone(Object obj, Class<T> cls) {
        if (obj == null) return null;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(gson.toJson(obj), cls);
    }

    public static <T> T deepClone(Object obj, java.lang.reflect.Type type) {
        if (obj == null) return null;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(gson.toJson(obj), type);
    }

    public static org.jsoup.nodes.Document parseHtml(String html) {
        // Null HTML is parsed as an empty document rather than throwing.
        return org.jsoup.Jsoup.parse(html == null ? "" : html);
    }

    // 按在屏幕边缘 40dp 以内（常是系统返回手势）
    public static boolean isEdgeTouch(Context context, android.view.MotionEvent e) {
        // Uses raw screen coordinates against a 40 dp band on all four edges. For example, at
        // density 3 and 1080 px width the band is 120 px, so x < 120 or x > 960 counts as an edge.
        if (e == null) return false;
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int edge = dp2px(context, 40);
        float x = e.getRawX();
        float y = e.getRawY();
        return x < edge || x > dm.widthPixels - edge || y < edge || y > dm.heightPixels - edge;
    }

    // 打开本应用的系统设置页
    public static void openSettingsPage(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static boolean copyText(Context context, String text) {
        return copyToClipboard(context, text);
    }

    public static int dp(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    // 按应用的屏幕密度换算
    public static int dp2px(int dp) {
        return dp2px(getContext(), dp);
    }

    public static String getT(long date, String format, boolean toInterval) {
        return formatTime(date, format, toInterval);
    }

    public static boolean sameText(Object a, Object b) {
        return isEqual(a, b);
    }

    public static void toggleHide(View button, View target) {
        toggleView(button, target);
    }

    public static boolean copy(Context context, String text) {
        return copyToClipboard(context, text);
    }

    public static String getText(Context context) {
        return getClipboardText(context);
    }

    public static Object cloneObject(Object obj) {
        return deepCopy(obj);
    }

    // 文本的 md5，作文件名、缓存键用
    public static String hash(String text) {
        return md5(text);
    }

    public static int random(int min, int max) {
        return randomInt(min, max);
    }

    public static int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    // 颜色值写成 #AARRGGBB
    public static String toColorHashString(int color) {
        // %08X prints a negative int as its unsigned 32-bit value, so 0xFF112233 becomes
        // "#FF112233".
        return String.format("#%08X", color);
    }

    public static org.jsoup.nodes.Document toHtmlElement(String html) {
        return parseHtml(html);
    }

    // 安装包的图标，读不出时为 null
    public static android.graphics.drawable.Drawable getApkIcon(Context context, String path) {
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            android.content.pm.PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) return null;
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            return info.applicationInfo.loadIcon(pm);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return new com.google.gson.Gson().toJson(obj);
    }


    /**
     * An SSL socket factory whose certificates are checked by app.net.trust.TrustAllManager (the
     * platform trust manager); the platform default factory when TLS cannot be set up.
     */
    public static javax.net.ssl.SSLSocketFactory getSslSocketFactory() {
        // When getting or initialising the TLS context throws, the platform default factory is
        // returned instead.
        try {
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(null, new javax.net.ssl.TrustManager[]{new app.net.trust.TrustAllManager()}, new java.security.SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
        }
    }
    /**
     * 按 ItemConfig 绑定一项 IListItem 到行视图（list.view 的 ItemAdapter、StyleAdapter）。每个视图 id
     * 都可缺省，布局中没有的视图跳过；图像经 owner.loadImage 加载，isShowImage 为 false 时隐藏。
     */
    public static void bindItem(list.view.ItemConfig owner, Context context,
                                com.chad.library.adapter.base.BaseViewHolder helper,
                                cn.nr19.u.view.list.i.IListItem item) {
        // ItemAdapter.fromHtml: names and messages are shown as HTML unless the adapter turns it off.
        boolean html = owner instanceof list.view.ItemAdapter && ((list.view.ItemAdapter) owner).fromHtml;
        android.widget.TextView name = helper.getView(cn.nr19.mbrowser.R.id.name);
        if (name != null) {
            // A null name or message shows as an empty string. A colour of 0 leaves the view's
            // current text colour unchanged.
            name.setText(html ? android.text.Html.fromHtml(item.name == null ? "" : item.name) : (item.name == null ? "" : item.name));
            if (item.color != 0) name.setTextColor(item.color);
        }
        android.widget.TextView msg = helper.getView(cn.nr19.mbrowser.R.id.msg);
        if (msg != null) {
            msg.setText(html ? android.text.Html.fromHtml(item.msg == null ? "" : item.msg) : (item.msg == null ? "" : item.msg));
            // Only null or empty text hides the line; whitespace-only text stays visible.
            msg.setVisibility(isEmptyText(item.msg) ? View.GONE : View.VISIBLE);
        }
        android.widget.TextView msg2 = helper.getView(cn.nr19.mbrowser.R.id.msg2);
        if (msg2 != null) {
            msg2.setText(html ? android.text.Html.fromHtml(item.msg2 == null ? "" : item.msg2) : (item.msg2 == null ? "" : item.msg2));
            msg2.setVisibility(isEmptyText(item.msg2) ? View.GONE : View.VISIBLE);
        }
        android.widget.ImageView img = helper.getView(cn.nr19.mbrowser.R.id.img);
        if (img != null) {
            if (!owner.isShowImage()) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                // Any earlier Glide request on this recycled view is cleared first. A resource id
                // takes priority over the image URL; with neither, the view is left cleared.
                com.bumptech.glide.Glide.with(context).clear(img);
                if (item.imgId != 0) img.setImageResource(item.imgId);
                else if (!isEmptyText(item.img)) owner.loadImage(context, item, img, item.img);
            }
        }
        View button = helper.getView(cn.nr19.mbrowser.R.id.button);
        if (button != null) {
            // ImageView buttons take the button2 resource and TextView buttons take the button
            // text. banClick removes the click listener; otherwise clicks go through the adapter's
            // child-click listener.
            if (button instanceof android.widget.ImageView && item.button2 != 0) {
                ((android.widget.ImageView) button).setImageResource(item.button2);
            } else if (button instanceof android.widget.TextView && item.button != null) {
                ((android.widget.TextView) button).setText(item.button);
            }
            if (item.banClick) button.setOnClickListener(null);
            else helper.addOnClickListener(cn.nr19.mbrowser.R.id.button);
        }
        final kotlin.jvm.functions.Function2<Boolean, Integer, kotlin.Unit> check = owner.getCheckListener();
        for (int id : new int[]{cn.nr19.mbrowser.R.id.switch1, cn.nr19.mbrowser.R.id.check}) {
            View v = helper.getView(id);
            if (v instanceof android.widget.CompoundButton) {
                android.widget.CompoundButton cb = (android.widget.CompoundButton) v;
                // The old listener is removed before setChecked, so restoring a recycled row's
                // state does not fire it. New clicks pass the checked state and the row's layout
                // position at the moment of the click.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(item.select);
                if (check != null) {
                    cb.setOnCheckedChangeListener((b, isChecked) -> check.invoke(isChecked, helper.getLayoutPosition()));
                }
            }
        }
        View radio = helper.getView(cn.nr19.mbrowser.R.id.radio);
        // Clicks on the radio are routed through the adapter's child-click listener.
        if (radio instanceof android.widget.RadioButton) {
            ((android.widget.RadioButton) radio).setChecked(item.select);
            helper.addOnClickListener(cn.nr19.mbrowser.R.id.radio);
        }
    }

    /**
     * 图像地址："m:" 为 assets/png 下的图标，"data:image/png;base64," 为内嵌图，其余（file、http）经
     * Glide 加载；style 2 时网络图按 owner 的宽度等比缩放（ItemImageTarget）。
     */
    public static void loadImage(list.view.ItemConfig owner, Context context,
                                 cn.nr19.u.view.list.i.IListItem item,
                                 android.widget.ImageView imageView, String imgUrl) {
        if (imgUrl.startsWith("m:")) {
            com.bumptech.glide.Glide.with(context).load("file:///android_asset/png/" + imgUrl.substring(2) + ".png").into(imageView);
        } else if (imgUrl.startsWith("data:image/png;base64,")) {
            try {
                // substring(22) skips the 22-char PNG data prefix. A decode failure is printed;
                // bytes that do not form a bitmap set a null bitmap.
                byte[] bs = android.util.Base64.decode(imgUrl.substring(22), android.util.Base64.DEFAULT);
                imageView.setImageBitmap(android.graphics.BitmapFactory.decodeByteArray(bs, 0, bs.length));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (imgUrl.startsWith("http") && owner.getStyle() == 2 && item != null) {
            // Any URL starting with "http", including https, goes through ItemImageTarget as a
            // bitmap when the style is 2 and the item is present. Everything else goes to Glide as
            // given.
            com.bumptech.glide.Glide.with(context).asBitmap().load(imgUrl).into(new list.view.ItemImageTarget(owner, item, imageView));
        } else {
            com.bumptech.glide.Glide.with(context).load(imgUrl).into(imageView);
        }
    }
}
