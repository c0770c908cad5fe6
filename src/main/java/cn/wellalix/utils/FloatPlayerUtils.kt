/*
 * Shows a single app-wide floating video player, tagged "floatplayer", through EasyFloat. Both
 * start overloads run on the browser activity: while floatLayout is null they call inin, which
 * builds the window and then plays; otherwise they play in the existing player and re-show it.
 * Size lives in floatWidth and floatHeight, is stored through L, and updateLayout clamps it and
 * applies it whenever the layout inflates or the player's controller reports a new size. exit
 * releases the player and hides the window but keeps every object for reuse.
 */
package cn.wellalix.utils

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import app.player.FloatVideoPlayer
import app.ui.AppUtils2

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.mbrowser.R

import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.interfaces.OnInvokeView

import java.lang.ref.WeakReference

import kotlin.NoWhenBranchMatchedException

import lib.base.utils.common.L

object FloatPlayerUtils {

    /**
     * Set only by the single-URL start; the list overload leaves it unchanged.
     */
    var currentUrl:String = "";//悬浮窗播放的内容

    // Written through setFloatWidth, which also stores it.
    var floatWidth:Int = 0
        private set
    /**
     * Has no setter hook, so each writer here also stores it with L.setInt under "floatHeight".
     */
    var floatHeight:Int = 0;

    var windowManager: WindowManager? = null;
    var floatView: FloatVideoPlayer? = null;

    /**
     * Acts as the "window already built" flag in start; exit never clears it, so a later start
     * re-shows rather than rebuilding.
     */
    var floatLayout: FrameLayout? = null;


    /**
     * The 300 dp and 190 dp values are converted to pixels and passed to L.getInt as fallbacks.
     */
    init {
        floatWidth = L.getInt("floatWidth",AppUtils2.dp2px(App.context,300))
        floatHeight = L.getInt("floatHeight",AppUtils2.dp2px(App.context,190))
    }


    fun show(){
        EasyFloat.showAppFloat("floatplayer")
    }


    /**
     * Clamping runs in order: a width of 0 or wider than the screen becomes the screen width and
     * resets the height to 220 dp, then any width under 160 dp is raised to 160 dp. For example, a
     * width of 1200 on a 1080 screen becomes 1080.
     */
    fun updateLayout(){
        if(floatWidth==0
            || floatWidth>AppInfo.screenWidth){
            setFloatWidth(AppInfo.screenWidth)
            floatHeight = AppUtils2.dp2px(App.context,220);
            L.setInt("floatHeight",floatHeight)
        }

        if(floatWidth<AppUtils2.dp2px(App.context,160)){
            setFloatWidth(AppUtils2.dp2px(App.context,160));
        }

        // The player and its container get the same size; missing layout params leave them
        // unchanged.
        floatView?.layoutParams?.width = floatWidth;
        floatView?.layoutParams?.height = floatHeight;
        floatLayout?.layoutParams?.width = floatWidth;
        floatLayout?.layoutParams?.height = floatHeight;

        //刷新悬浮窗窗口
        val floatWindow = EasyFloat.getAppFloatView("floatplayer")?.parent as? View
        if (floatWindow != null) {
            windowManager?.updateViewLayout(floatWindow, floatWindow.layoutParams)
        }
    }


    fun setFloatWidth(width: Int){
        floatWidth = width;
        L.setInt("floatWidth",floatWidth)
    }

    fun start(title: String, url: String, headers: Map<String, String>? = null, startPosition: Long=0) {
        currentUrl = url;
        App.runOnBrowserActivity {

            floatView?.nTitle = title;

            //创建悬浮窗口
            if (floatLayout == null) {
                inin {
                    floatView?.playUrl(url, startPosition, headers)

                    //显示已创建的悬浮窗
                    EasyFloat.show(it, "floatplayer")
                }
            }else {
                //已有悬浮窗
                floatView?.playUrl(url, startPosition, headers);

                //显示悬浮窗
                EasyFloat.showAppFloat("floatplayer")
            }
        }
    }


    fun start(urls: List<String>){
        App.runOnBrowserActivity {
            //创建悬浮窗口
            if (floatLayout == null) {
                inin {
                    floatView?.playUrls(urls)

                    //显示已创建的悬浮窗
                    EasyFloat.show(it, "floatplayer")
                }
            }else {
                //已有悬浮窗
                floatView?.playUrls(urls)

                //显示悬浮窗
                EasyFloat.showAppFloat("floatplayer")
            }
        }
    }

    /**
     * floatView, floatLayout and windowManager stay set, so the next start reuses them.
     */
    fun exit(){
        App.runOnBrowserActivity {
            floatView?.release()

            EasyFloat.hideAppFloat("floatplayer")
        }
    }

    /**
     * windowManager and floatView are created first because the setLayout callback adds floatView
     * to the inflated layout.
     */
    fun inin(listener:()->Unit) {
        App.runOnBrowserActivity {

            if (windowManager == null) {
                windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            }

            //初始化 floatView
            if (floatView == null) {
                floatView = FloatVideoPlayer(it)
            }

            val builder = EasyFloat.with(it)
            builder.setLayout(R.layout.layout_float, OnInvokeView { view ->
                if (view == null) return@OnInvokeView
                floatLayout = (view as FrameLayout);
                // This clears the template's children so floatView is the only child.
                floatLayout!!.removeAllViews();
                floatLayout!!.addView(floatView);

                updateLayout();
            })
            builder.setShowPattern(ShowPattern.ALL_TIME)
            builder.setDragEnable(true)
            builder.setMatchParent(true, true)
            builder.registerCallbacks(object : OnFloatCallbacks {

                override fun dismiss() {}
                override fun createdResult(isCreated: Boolean, msg: String?, view: View?) {}


                override fun touchEvent(view: View, event: MotionEvent) {}
                override fun drag(view: View, event: MotionEvent) {}
                override fun dragEnd(view: View) {
                    // The saved offsets are read back when inin next builds the window.
                    L.setInt("floatOffsetX",L.tX(view).toInt())
                    L.setInt("floatOffsetY",L.tY(view).toInt())
                }
                override fun hide(view: View) {}
                override fun show(view: View) {}

            })
            builder.setTag("floatplayer")
            val offsetX = L.getInt("floatOffsetX",0)
            val offsetY = L.getInt("floatOffsetY",0)
            // On the first build nothing is stored yet, so both offsets fall back to 0.
            builder.setGravity(0, offsetX, offsetY)

            //创建悬浮窗
            builder.show()


            // The new width is stored before updateLayout clamps it; setFloatWidth then stores the
            // clamped value.
            floatView!!.getController().windowSizeChangeListener = {
                w,h->
                setFloatWidth(w);
                floatHeight = h;

                L.setInt("floatHeight",h)

                updateLayout()
            };

            // Runs after builder.show(), so in start playback and EasyFloat.show follow window
            // creation.
            listener();
        }
    }
}
