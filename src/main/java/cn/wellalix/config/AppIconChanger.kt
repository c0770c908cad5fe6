/*
 * Switches the app's launcher entry to one of three activity aliases for mode 0, 1 or 2, then
 * shows a toast. Any other mode changes nothing but still shows the toast.
 */
package cn.wellalix.config

import app.touch.BrowserActivityAlias
import androidx.appcompat.app.AppCompatActivity

class AppIconChanger(val mode: Int) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        when(mode) {
            0 -> BrowserActivityAlias.setActiveBrowserActivity(it,".activity.BrowserActivity")
            1 -> BrowserActivityAlias.setActiveBrowserActivity(it,".activity.BrowserActivity2")
            2 -> BrowserActivityAlias.setActiveBrowserActivity(it,".activity.BrowserActivity3")
        }
        App.toast("已更换，手机主页可见效果")
    }
}
