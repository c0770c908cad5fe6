/*
 * Serializable navigation settings with a list of custom events; save stores the shared
 * AppInfo.navConfig as JSON and refreshes the browser UI.
 */
package cn.wellalix.config.item

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import com.google.gson.Gson
import java.io.Serializable
import app.ui.AppUtils2

class NavConfigItem : Serializable {

    var f0 = 32
    var f1 = 0
    var f2 = 0
    var f3 = 0
    var f4 = 0

    var u1 = 0
    var u2 = 0
    var u3 = 0
    var u4 = 0

    var v1 = 0
    var v2 = 0
    var v3 = 0
    var v4 = 0
    var v5 = 0

    /**
     * 自定义事件
     */
    var event: MutableList<NavEventItem> = ArrayList()


    companion object {
        // Serializes AppInfo.navConfig, not the instance it is called from, so edits must be made
        // on that object first; the icon refresh is skipped when frame or nav2 is null.
        fun save() {
            AppUtils2.putString("navConfig", Gson().toJson(AppInfo.navConfig));
            App.withBrowser {
                it.frame?.nav2?.updateIcons();
                it.updateHomeState();
            }

        }
    }
}
