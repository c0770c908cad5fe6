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

import com.lzf.easyfloat.enums.ShowPattern

import java.lang.ref.WeakReference

import kotlin.NoWhenBranchMatchedException

import lib.base.utils.common.L

object FloatPlayerUtils {

    var currentUrl:String = "";//悬浮窗播放的内容

    var floatWidth:Int = 0;
    var floatHeight:Int = 0;

    var windowManager: WindowManager? = null;
    var floatView: FloatVideoPlayer? = null;

    var floatLayout: FrameLayout? = null;


    init {
        // Read once, on first use of this object. The defaults of 300dp x 190dp apply when nothing
        // is stored.
        floatWidth = L.getInt("floatWidth",AppUtils2.dp2px(App.context,300))
        floatHeight = L.getInt("floatHeight",AppUtils2.dp2px(App.context,190))
    }


    fun show(){
        p.k.a.g.b.c.b(true, "floatplayer", true)
    }


    fun updateLayout(){
        // A width of zero or one wider than the screen falls back to the full screen width, and
        // the height is reset to 220dp. Both are saved, so one bad stored value does not come back
        // on the next launch. Example: a 1080px screen with a stored 1200 gives width 1080.
        if(floatWidth==0
            || floatWidth>AppInfo.screenWidth){
            setFloatWidth(AppInfo.screenWidth)
            floatHeight = AppUtils2.dp2px(App.context,220);
            L.setInt("floatHeight",floatHeight)
        }

        // Runs after the screen check, so the 160dp minimum wins even on a screen narrower than
        // that. Height is not adjusted here.
        if(floatWidth<AppUtils2.dp2px(App.context,160)){
            setFloatWidth(AppUtils2.dp2px(App.context,160));
        }

        // Both views may not exist yet, so the sizes are only applied to those that do.
        floatView?.layoutParams?.width = floatWidth;
        floatView?.layoutParams?.height = floatHeight;
        floatLayout?.layoutParams?.width = floatWidth;
        floatLayout?.layoutParams?.height = floatHeight;

        //刷新悬浮窗窗口
        val floatWindow = p.k.a.g.b.c.a.get(p.k.a.g.b.c.a("floatplayer"))
        // The window is refreshed only if one is registered under "floatplayer".
        if (floatWindow != null) {
            floatWindow.a.updateViewLayout(floatWindow.c, floatWindow.b)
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
                    val activity: Activity? = it ?: p.k.a.a.a?.get()
                    val floatManager = if (activity != null) p.k.a.g.a.d_2(activity) else null
                    if (floatManager != null) {
                        val floatingView = floatManager.a.findViewWithTag<p.k.a.g.a.e>(floatManager.a("floatplayer"))
                        if (floatingView != null) {
                            floatingView.visibility = View.VISIBLE
                            floatingView.config.q?.f(floatingView)
                            floatingView.config.r?.a()
                        }
                    }
                }
            }else {
                //已有悬浮窗
                floatView?.playUrl(url, startPosition, headers);

                //显示悬浮窗
                p.k.a.g.b.c.b(true, "floatplayer", true)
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
                    val activity: Activity? = it ?: p.k.a.a.a?.get()
                    val floatManager = if (activity != null) p.k.a.g.a.d_2(activity) else null
                    if (floatManager != null) {
                        val floatingView = floatManager.a.findViewWithTag<p.k.a.g.a.e>(floatManager.a("floatplayer"))
                        if (floatingView != null) {
                            floatingView.visibility = View.VISIBLE
                            floatingView.config.q?.f(floatingView)
                            floatingView.config.r?.a()
                        }
                    }
                }
            }else {
                //已有悬浮窗
                floatView?.playUrls(urls)

                //显示悬浮窗
                p.k.a.g.b.c.b(true, "floatplayer", true)
            }
        }
    }

    fun exit(){
        App.runOnBrowserActivity {
            floatView?.p()

            p.k.a.g.b.c.b(false, "floatplayer", false)
        }
    }

    fun inin(listener:()->Unit) {
        App.runOnBrowserActivity {

            if (windowManager == null) {
                windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            }

            //初始化 floatView
            if (floatView == null) {
                floatView = FloatVideoPlayer(it)
            }

            // Held weakly so this static field does not keep the activity from being collected.
            p.k.a.a.a = WeakReference<Activity>(it)
            val builder = p.k.a.a.a_2(it)
            builder.a.a_4 = R.layout.layout_float
            builder.a.p_3 = p.k.a.d.g { view ->
                if (view == null) return@g
                floatLayout = (view as FrameLayout);
                // Clears the inflated layout so the player is its only child.
                floatLayout!!.removeAllViews();
                floatLayout!!.addView(floatView);

                // Sizes can only be applied here, because floatLayout did not exist before this
                // callback.
                updateLayout();
            }
            builder.a.j = ShowPattern.ALL_TIME
            builder.a.d = true
            builder.a.k = true
            builder.a.l = true
            builder.a.q = object : p.k.a.d.e {

                override fun dismiss() {}
                override fun e(b: Boolean, msg: String?, view: View?) {}


                override fun a(view: View, motionEvent: MotionEvent) {}
                override fun b(view: View, motionEvent: MotionEvent) {}
                // Saves the view's current translation, which is read back below as the start
                // offset the next time the window is built.
                override fun c(view: View) {
                    L.setInt("floatOffsetX",L.tX(view).toInt())
                    L.setInt("floatOffsetY",L.tY(view).toInt())
                }
                override fun d(view: View) {}
                override fun f(view: View) {}

            }
            // This tag is the key that show, exit and updateLayout use to find the window.
            builder.a.c = "floatplayer"
            val offsetX = L.getInt("floatOffsetX",0)
            val offsetY = L.getInt("floatOffsetY",0)
            builder.a.m = 0
            builder.a.n = Pair(offsetX, offsetY)

            //创建悬浮窗
            val config = builder.a
            if (config.a_4 == null) {
                builder.b("No layout exception. You need to set up the layout file.")
            } else {
                //按显示模式判断是否未初始化
                val uninitialized = when (config.j.ordinal) {
                    0 -> false
                    1, 2 -> true
                    3 -> config.v.isNotEmpty()
                    else -> throw NoWhenBranchMatchedException()
                }
                if (!uninitialized) {
                    if (config.j == ShowPattern.CURRENT_ACTIVITY) {
                        //只在当前页面显示, 直接加到页面内容布局
                        val context = builder.b
                        if (context is Activity) {
                            val content = context.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
                            val floatingView = p.k.a.g.a.e(context)
                            floatingView.tag = config.c ?: context.componentName.className
                            val params = FrameLayout.LayoutParams(
                                if (config.k) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                                if (config.l) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // Gravity is used only when config.o is (0, 0).
                            if (config.o == Pair(0, 0)) {
                                params.gravity = config.m
                            }
                            floatingView.layoutParams = params
                            floatingView.setFloatConfig(config)
                            content.addView(floatingView)
                            config.b = floatingView
                            config.q?.e(true, null, floatingView)
                            config.r?.a()
                        } else {
                            builder.b("Context exception. Activity float need to pass in a activity context.")
                        }
                    } else if (p.k.a.e.b.a(builder.b)) {
                        builder.c()
                    } else {
                        //没有悬浮窗权限, 申请权限
                        val context = builder.b
                        if (context is Activity) {
                            // The builder is stored before the fragment is added so that fragment
                            // can reach it. Allowing state loss avoids an exception if the
                            // activity has already saved its state.
                            p.k.a.e.a.a_4 = builder
                            context.fragmentManager.beginTransaction()
                                .add(p.k.a.e.a(), context.localClassName).commitAllowingStateLoss()
                        } else {
                            builder.b("Context exception. Request Permission need to pass in a activity context.")
                        }
                    }
                } else {
                    builder.b("Uninitialized exception. You need to initialize in the application.")
                }
            }


            // Registered on every inin call. The new size is saved and then passed through the
            // same limits in updateLayout.
            floatView!!.getController().setWindowSizeChangeListener {
                w,h->
                setFloatWidth(w);
                floatHeight = h;

                L.setInt("floatHeight",h)

                updateLayout()
            };

            // Runs whichever branch above was taken, including the error and permission-request
            // paths.
            listener();
        }
    }
}
