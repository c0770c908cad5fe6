/*
 * Wraps Android system services and Build fields in stateless helpers for the package version,
 * clipboard reading and writing, media-stream volume, window and system screen brightness, and
 * resolving a file path from a result Intent. Brightness is taken and returned on a 0–255 integer
 * scale and converted to and from the window's 0.0–1.0 float. get屏幕亮度 goes through
 * getAppBrightness, which falls back to getSystemBrightness divided by getBrightnessMax when the
 * window has no override. Most failures are printed and replaced by defaults such as 0, 255 or an
 * empty string.
 */
package cn.nr19.u

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.media.AudioManager
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings

/**
 * 系统api类
 */
object USystem {

    /**
     * 获取对应包名的工程版本号
     * @param ctx Context
     */
    fun versionCode(ctx: Context): Int {
        val packageManager = ctx.packageManager
        try {
            val packInfo = packageManager
                .getPackageInfo(ctx.packageName, 1)
            // When the lookup throws an Exception or a NoSuchMethodError, the error is printed and
            // the method falls through to return 0.
            return packInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 获取剪切板文字
     * @param ctx
     * @return
     */
    @JvmStatic fun getCopyText(ctx: Context): String {
        try {
            val cmb = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // An empty clipboard yields an empty string. Only the first item is read, and an item
            // with null text also gives an empty string.
            val text = cmb.primaryClip ?: return ""
            if (0 < text!!.itemCount) {
                val textLine = text!!.getItemAt(0)
                return textLine?.text?.toString() ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /***
     * 复制字符串到系统剪贴板
     * @param ctx
     * @param text
     */
    @JvmStatic fun copy(ctx: Context, text: String?) {
        val cmb = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Writes through the text property of ClipboardManager rather than by building a ClipData.
        cmb.text = text
    }

    /**
     * 返回系统版本号
     */
    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * 返回手机型号
     */
    fun getSystemModel(): String {
        return Build.MODEL
    }

    /**
     * 返回手机品牌
     */
    fun getDeviceBrand(): String {
        return Build.BRAND
    }

    /**
     * 返回媒体音量
     */
    @JvmStatic fun getCurAudioVolume(ctx: Context): Int {
        var audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * 返回媒体音量最大值
     */
    @JvmStatic fun getMaxAudioVolume(ctx: Context): Int {
        var audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * 设置媒体音量
     */
    @JvmStatic fun setAudioVolume(ctx: Context, volume: Int) {
        var audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Flags 0 asks for no volume panel. The caller should keep volume within 0 to
        // getMaxAudioVolume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    /**
     * 设置屏幕亮度
     * @param brightness 0-255
     */
    fun set屏幕亮度(activity: Activity, brightness: Int) {
        try {
            var params = activity.window.attributes
            // Scales the 0–255 input to the window's 0.0–1.0 float, so 128 gives about 0.502.
            // Values outside 0–255 are passed on without clamping.
            params.screenBrightness = brightness * (1f / 255f)
            activity.window.attributes = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic fun get屏幕亮度(activity: Activity): Int {
        var brightness = 0
        try {
            // A window brightness of 0.5 becomes 127 after truncation. If anything throws, the
            // result stays 0.
            brightness = (getAppBrightness(activity) * 255).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return brightness
    }

    /**
     * 使用亮度传感器自动设置屏幕亮度
     */
    @JvmStatic fun set屏幕亮度Auto(activity: Activity) {
         try {
            var params = activity.window.attributes
            // -1 means the window sets no brightness of its own, so the system setting applies.
            // getAppBrightness treats this same -1 as its signal to fall back.
            params.screenBrightness = -1f
            activity.window.attributes = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 返回当前亮度，范围 0.0f ~ 1.0f
     */
    fun getAppBrightness(context: Context): Float {
        // A Context that is not an Activity has no window here, so it goes straight to the system
        // value.
        var result = if (context is Activity) context.window.attributes.screenBrightness else -1f
        if (result == -1f) {
            // With a system setting of 128 and a maximum of 255, this gives about 0.502.
            result = getSystemBrightness(context).toFloat() / getBrightnessMax().toFloat()
        }
        return result
    }

    /**
     * 取系统亮度
     * @param ctx
     * @return
     */
    fun getSystemBrightness(ctx: Context): Int {
        // Returns 255 when the setting cannot be found.
        return Settings.System.getInt(
            ctx.getContentResolver(),
            Settings.System.SCREEN_BRIGHTNESS, 255
        )
    }

    /**
     * 获取最大亮度值
     * @return 最大值，通常为255
     */
     fun getBrightnessMax(): Int {
        return try {
            val systemResources = Resources.getSystem()
            // Looks up the framework's configured maximum by name. An id of 0 means no such
            // resource, so 255 is used, as it is when the lookup throws.
            val resourceId = systemResources.getIdentifier(
                "config_screenBrightnessSettingMaximum",
                "integer",
                "android"
            )
            if (resourceId != 0) {
                systemResources.getInteger(resourceId)
            } else 255
        } catch (e: Exception) {
            255
        }
    }

    /**
     * 取得onActivityResult中的实际文件路径
     * @param ctx
     * @param data
     * @return
     */
    fun getIntentPath(ctx: Context?,data: Intent?): String? {
        data ?: return null
        ctx ?: return null
        var path: String?
        val uri = data!!.data ?: throw NullPointerException()
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val contentResolver = ctx.getContentResolver()
        // Queries the MediaStore DATA column for the Uri. A null cursor, an empty result or a
        // missing column gives null, and the cursor is closed before the path is returned.
        val cursor = contentResolver.query(uri, proj, null, null, null)
        if (cursor != null) {
            val columnIndex = cursor.getColumnIndex(proj[0])
            path = if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex) else null
            cursor.close()
            return path
        }
        return null
    }

}
