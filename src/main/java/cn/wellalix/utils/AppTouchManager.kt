/*
 * A single shared object that reads touch events and slides the bottom navigation bar out of view
 * by giving it a negative bottom margin. inin must run first: until then navHeight stays 0, so
 * bingPage does nothing, and without a NavView the snap step returns early. onTouch waits until a
 * gesture moves more than 15 px before classifying it. Vertical moves pass per-event deltas to
 * onNavScroll, and any other action snaps the bar to fully shown or hidden.
 */
package cn.wellalix.utils

import android.view.MotionEvent
import android.widget.RelativeLayout

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.u.event.OnTouchType
import cn.wellalix.frame.nav.NavView
import cn.wellalix.page.Page

import kotlin.math.abs

object AppTouchManager {

    private var lastY = 0f //最后一次y坐标
    private var downY = 0f //按下y坐标
    private var downX = 0f //按下x坐标
    private var navHeight = 0
    /**
     * Once true, ACTION_DOWN keeps it true, so a touch in the bottom band blocks sliding until
     * bingPage sets it again.
     */
    private var disableSlide = false
    private var mNavView: NavView? = null
    /**
     * Distance the bar is pushed down, kept within 0..navHeight; the applied margin is its
     * negative.
     */
    private var marginHeight = 0
    var type = OnTouchType.N

    /**
     *  初始化
     */
    fun inin(nav: NavView){
        mNavView = nav
        navHeight = App.ctx.resources
            .getDimension(R.dimen.navHeight).toInt()
    }

    /**
     * 绑定页面，此函数用于检测当前底部栏是否可隐藏
     */
    fun bingPage(page: Page){
        if( navHeight == 0 ){
            return
        }
        //检测配置，如果底栏固定
        disableSlide = if( AppInfo.fixedNavigation ){
            false
        //硬编码检测，首页禁止滑动隐藏底栏
        }else{
            page.PAGE_URL == "m:home"
        }
        if( disableSlide ){
            showNav()
        }
    }

    fun onTouch( ev: MotionEvent ){
        when(ev.action){
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                disableSlide = if( disableSlide ){
                    true
                }else if( ev.rawY > AppInfo.getHeight() - navHeight ){
                    true
                }else{
                    false
                }
                type = OnTouchType.N
            }
            MotionEvent.ACTION_MOVE -> {
                if( disableSlide ){
                    return
                }
                //如果当前手势未识别
                if( type == OnTouchType.N ){
                    //如果Y坐标变化大于15，则视为上下形式
                    if( abs(ev.rawY - downY) > 15 ){
                        // Vertical moves in either direction use toUp; the sign of the delta
                        // decides whether the bar hides or shows.
                        type = OnTouchType.toUp
                        //将参数y重置，以便之后从0开始计算偏移
                        downY = ev.rawY
                    //检测横向是否变化
                    }else if(  abs(ev.rawX - downX) > 15 ){
                        type = OnTouchType.toLeft
                    }
                }else if( type == OnTouchType.toUp ){
                    // The delta is positive when the finger moves up, so a 20 px upward move adds
                    // 20 to marginHeight and pushes the bar further out.
                    onNavScroll(lastY - ev.rawY)
                }

            }
            else -> {
                //手指离开屏幕，或事件意外中断
                onNavScrollEnd()
            }
        }
        // This is updated on every event, so each MOVE delta is measured from the event before it.
        lastY = ev.rawY
    }

    fun onNavScroll( y:Float ){
        //如果固定底栏
        if( AppInfo.fixedNavigation ){
            return
        }
        marginHeight += y.toInt()
        // Clamp example: navHeight 150, marginHeight 140, y 30 gives 170, which is cut to 150.
        if( marginHeight < 0 ){
            marginHeight = 0
        }else if( marginHeight > navHeight ){
            marginHeight = navHeight
        }
        mNavView?.apply {
            // The NavView's params must be RelativeLayout.LayoutParams, or this cast throws.
            val p = layoutParams as RelativeLayout.LayoutParams
            // This return leaves onNavScroll entirely and skips reassigning layoutParams, which
            // would request a new layout.
            if( p.bottomMargin  == -marginHeight ){
                return
            }
            p.bottomMargin = -marginHeight
            layoutParams = p
        }
    }

    /**
     * 显示底部栏，如果之前自动隐藏过
     */
    fun showNav(){
        // The snap keeps 0, so the bar is fully shown.
        marginHeight = 0
        onNavScrollEnd()
    }

    fun hideNav(){
        // For any navHeight > 0 this is above half the height, so the snap hides the bar, unless
        // the bar is fixed.
        marginHeight = navHeight
        onNavScrollEnd()
    }

    private fun onNavScrollEnd(){
        if( mNavView == null ){
            return
        }
        //如果固定底栏
        if( AppInfo.fixedNavigation ){
            marginHeight = 0
        }
        //偏移量如果大于总高的一半，则变为隐藏，否则是显示
        marginHeight = if( marginHeight > navHeight/2 ){
            navHeight
        }else{
            0
        }
        mNavView?.apply {
            val p = layoutParams as RelativeLayout.LayoutParams
            if( p.bottomMargin  == -marginHeight ){
                return
            }
            p.bottomMargin = -marginHeight
            layoutParams = p
        }
    }

    fun setTransparent(de:Boolean){

    }

}
