/*
 * Lays a view over the whole window. It saves the decor's system UI flags, installs a listener
 * wrapper that restores them on exit and optionally locks landscape. It then hides the status bar,
 * and the navigation bar when one is detected, and moves the view onto the decor with a black
 * background. The navigation bar is hidden only when the system reports one and a
 * navigationBarBackground child exists in the decor. The outcome is kept in Manager.fullscreenView
 * and Manager.fullscreenListener for CloseFullscreenAction to undo.
 */
package cn.wellalix.utils

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * 设置一个View全屏在屏幕上，参数 true表示全屏,false表示关闭全屏
 */

class SetViewFullscreenAction(private val listener:(W:Boolean)-> Unit,private val horizontal:Boolean,private val view: View):(AppCompatActivity) -> Unit {
    @SuppressLint("DiscouragedApi")
    override fun invoke(activity: AppCompatActivity) {
        // 保存全屏状态监听；退出全屏时恢复进入前的系统界面标志
        val oldUi = activity.window.decorView.systemUiVisibility
        // oldUi is read before any flag changes below, so leaving fullscreen brings back the
        // earlier bars; the restore runs before the caller's listener.
        Manager.fullscreenListener = { if (!it) activity.window.decorView.systemUiVisibility = oldUi; listener(it) }
        // 如果为真，则横屏
        if(horizontal) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        val res: Resources = activity.getResources()
        // A zero id means the framework resource was not found, which leaves hasNavigationBar
        // false.
        val resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android")
        var hasNavigationBar = false
        //从系统资源中获得是否含有导航栏
        if (resourceId > 0) {
            hasNavigationBar = res.getBoolean(resourceId)
        }
        // 检查是否含有系统导航栏
        try { //获取ROM中提供系统属性
            // SystemProperties is reached by reflection, and any failure is ignored so the
            // resource answer stands; a '1' or '0' value overrides that answer.
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val method = systemPropertiesClass.getMethod("get", String::class.java)

            //使用系统属性获得是否含有导航栏 qemu.hw.mainkeys:
            // 1表示无导航栏;0表示有导航栏
            val navBarOverride = method.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String?
            if ("1" == navBarOverride) {
                hasNavigationBar = false
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true
            }
        } catch (e:Exception) {
        }
        if (hasNavigationBar) { //如果存在navigationBarBackground控件，证明当前虚拟导航栏可见
            val navigationGroup = activity.window.decorView as ViewGroup
            var isNavigationShow = false
            // A visible navigation bar is detected through a decor child whose resource entry name
            // is navigationBarBackground.
            for (i in 0 until navigationGroup.childCount) {
                val packageName =
                    navigationGroup.getChildAt(i).context.packageName
                val id = navigationGroup.getChildAt(i).id
                // -1 is View.NO_ID, which has no resource name to look up.
                if (id != -1) {
                    @SuppressLint("DiscouragedApi") val resourceEntryName =
                        activity.resources.getResourceEntryName(id)
                    if ("navigationBarBackground" == resourceEntryName) {
                        isNavigationShow = true
                        break
                    }
                }
            }

            // 存在导航栏则隐藏导航栏
            if (isNavigationShow) {
                // This call replaces the flags rather than adding to them; the status-bar flags
                // are ORed in afterwards.
                activity.window.decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
            }
        }

        // 隐藏状态栏
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or
                // This runs in every case, so the status bar is hidden even when no navigation bar
                // was found.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        // addView needs a view with no parent, so the view is detached first. A parent that is not
        // a ViewGroup ends the call before the view is added.
        if (view.parent != null) {
            if (view.parent !is ViewGroup) {
                return
            }
            (view.parent as ViewGroup).removeView(view)
        }
        // 将需要全屏的视图设置到背景并添加到decor中
        Manager.fullscreenView = view
        view.setBackgroundColor( Color.BLACK)
        // The cast relies on the decor view being a FrameLayout. The view is added last, so it is
        // drawn above the existing content.
        val decor = activity.window.decorView as FrameLayout
        decor.setBackgroundColor( Color.BLACK)
        decor.addView(view)
        // 通知监听器：已进入全屏
        Manager.fullscreenListener?.invoke(true)

    }
}
