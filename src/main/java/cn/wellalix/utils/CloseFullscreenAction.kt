/*
 * Undoes SetViewFullscreenAction. It returns to portrait, takes the recorded view off the browser
 * activity's decor and tells the listener that fullscreen ended. It then refreshes page state and
 * clears Manager's shared fullscreen fields.
 */
package cn.wellalix.utils

import android.content.pm.ActivityInfo
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.config.App

object CloseFullscreenAction:(AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        // With no recorded view the app is not fullscreen, so the call does nothing.
        if(Manager.fullscreenView == null) return
        //当前活动
        val c = App.currentActivity ?: return
        c.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The view is removed from the browser activity's decor, not from the activity passed in.
        val a = App.browserActivity!!
        val decor =  a.window.decorView as FrameLayout
        if(Manager.fullscreenView!=null)
            decor.removeView(Manager.fullscreenView)
        Manager.fullscreenListener?.invoke(false)
        App.runOnBrowserActivity(PageChangeAction)
        // Clearing both fields makes any later call stop at the guard above.
        Manager.fullscreenListener = null
        Manager.fullscreenView = null
    }
   
}
