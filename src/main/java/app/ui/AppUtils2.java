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

    public static void toggleKeyboard(Context context, View view, boolean hide) {
        // A null view is ignored. When called off the main thread, the method re-posts itself
        // through view.post so the IME calls run on the UI thread.
        if (view == null) return;
        if (!isMainThread()) {
            view.post(() -> toggleKeyboard(context, view, hide));
            return;
        }
        try {
            if (hide) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // delayed request focus. 延迟请求获得焦点
                new Handler().postDelayed(new FocusKeyboardTask(view, context), 20L);
            }
        } catch (Exception e) {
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
            // Needs a focused view in the dialog, since this line sits outside the try. When
            // called off the main thread, the method does nothing.
            IBinder windowToken = dialog.getCurrentFocus().getWindowToken();
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void shareImage(Context context, File image, String shareTitle) {

        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/*");

        // The authority is the package name plus ".fileProvider", and it has to match the
        // FileProvider declared in the manifest.
        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileProvider",
                image);

        share.putExtra(Intent.EXTRA_STREAM, uri);

        context.startActivity(Intent.createChooser(share, shareTitle));

    }

    /**
     * Returns null for null input and also when serialization fails. The whole object graph must
     * be Serializable.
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

    public static int px2dp(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values. For example, 45 px at density 2.0
        // gives 22.5 + 0.5 = 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which becomes 15 px.
        return (int) (dp * scale + 0.5);
    }



    /**
     * 将字符串md5加密
     *
     * @param origin 要加密的字符串
     * @return 加密的结果
     */
    public static String md5(String origin) {
        if (origin == null) return null;
        String resultString = null;
        try {

            // Empty input is hashed as "0", so "" and "0" give the same digest. Only the first
            // 1024 chars are hashed, so longer strings that share that prefix collide.
            if (origin.length() == 0) {
                origin = "0";
            } else if (origin.length() > 1024) {
                origin = origin.substring(0, 1024);
            }

            resultString = origin;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(resultString.getBytes("UTF-8"));

            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte b : result) {
                // pad each byte to two hex digits
                int convertedByte = b & 0xFF;
                // Pads to two digits, so 0x0A becomes "0a", not "a". The result is always 32
                // lowercase hex chars.
                if (convertedByte < 0x10) sb.append('0');
                sb.append(Integer.toHexString(convertedByte));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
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
            // Values below 1999999999 are taken as seconds and scaled to milliseconds.
            date = date * 1000;
        }

        if (toInterval) {
            // 如果是间隔时间
            long now = System.currentTimeMillis() / 1000;
            // The interval is in seconds. For example, 7200 gives "2小时前" and exactly one day gives
            // "昨天HH:mm". A negative interval, meaning a future time, reaches the final "刚刚".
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
            if (interval >= 60 * 60 * 24 && interval < 60 * 60 * 24 * 30) {
                interval = interval / 60 / 60 / 24;
                if (interval == 1) {
                    return new StringBuilder().append("昨天").append(formatTime(date, "HH:mm", false)).toString();
                } else {
                    return interval + "天前";
                }
            }
            if (interval >= 60 * 60 * 24 * 30 && interval < 60 * 60 * 24 * 30 * 12) {
                interval = interval / 60 / 60 / 24 / 30;
                return interval + "个月前";
            }
            // At 360 days and over, the date is shown in absolute form. 60*60*24*30*12 is
            // 31104000, which fits in an int.
            if (interval >= 60 * 60 * 24 * 30 * 12) {
                return formatTime(date, format, false);
            }
            return "刚刚";
        }

        if (date < 2000000000L) {
            date *= 1000;
        }

        Date d = new Date(date);

        // A null or empty format falls back to the full date and time.
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(d);
    }

    public static String getClipboardText(Context context) {

        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) return null;
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData == null) return null;

            if (clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null) {
                    // getText can be null for a non-text clip. The resulting exception is caught,
                    // and the method returns null.
                    String charSequence = item.getText().toString();
                    return charSequence;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;

    }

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

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            new ObjectOutputStream(bout).writeObject(obj);
            ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
            return new ObjectInputStream(bin).readObject();
        } catch (Throwable throwable) {
            // Every failure propagates, checked ones included, without being declared. deepCopy
            // catches them.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased at runtime, so the throwable passes through unchanged. The return
        // type lets callers write "throw".
        throw (T) throwable;
    }

    // 随机数
    public static int randomInt(int min, int max) {
        // Both ends are inclusive. For example, min 1 and max 6 give 1 to 6, because Math.random
        // is below 1.
        int s = (int) (Math.random() * (max - min + 1) + min);
        return s;
    }

}
