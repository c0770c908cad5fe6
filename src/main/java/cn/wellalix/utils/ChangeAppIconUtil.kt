/*
 * Switches the launcher icon by enabling one of three activity components through PackageManager
 * and disabling the other two. Each public a-method picks one name and returns true. DONT_KILL_APP
 * asks that the app process not be killed by the change.
 */
package cn.wellalix.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/**
 * 类描述：动态修改桌面Launcher图标
 */
object ChangeAppIconUtil {



    var name1 = ".activity.BrowserActivity"
        private set
    var name2 = ".activity.BrowserActivity2"
        private set
    var name3 = ".activity.BrowserActivity3"
        private set

    /**
     * Built from the three names when the object is initialized; onlyShowIcon loops over this
     * list.
     */
    val nameList = arrayListOf(name1,name2,name3)

    fun a黑白( context: Context ): Boolean {
        //activity 全路径
        onlyShowIcon(context,name1)
        return true;
    }

    fun a三色左( context: Context ): Boolean {
        onlyShowIcon(context,name2)
        return true;
    }

    fun a三色右( context: Context ): Boolean {
        onlyShowIcon(context,name3)
        return true;
    }

    /**
     * 设置当前icon展示
     * @param context          上下文
     * @param iconName       需要展示的icon名称
     */
    private fun onlyShowIcon( context:Context, iconName:String ){
        val pm = context.packageManager
        //取消其他图标显示
        for( na in nameList ){
            if( iconName == na ){
                continue
            }
            // The short names are joined to cn.wellalix to form the full component class name.
            pm.setComponentEnabledSetting(
                ComponentName(context,"cn.wellalix$na"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)
        }

        //显示指定的图标
        pm.setComponentEnabledSetting(
            ComponentName(context,"cn.wellalix$iconName"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP)
    }

    /**
     * 获取包名
     */
    fun getPackageName( context: Context ):String?{
        // Returns null when the package lookup throws NameNotFoundException.
        return try {
            val packageInfo = context.packageManager
                .getPackageInfo(context.packageName, 0)
             packageInfo.packageName
        } catch ( e: PackageManager.NameNotFoundException ) {
            null
        }
    }

}
