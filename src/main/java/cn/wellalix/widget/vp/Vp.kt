/*
 * Extends ViewPager so that horizontal drags can go to a SlideListener instead of turning pages,
 * and so that a leaving page can stay in place under a shadow while the next page slides over it.
 * On ACTION_DOWN, AppInfo's touch mode and the canToLeft/canToRight flags decide which drag
 * directions the pager keeps. A drag in any other direction is reported through onSlide, and the
 * pager declines to intercept it. Touch dispatch, drawing order and measuring swallow exceptions
 * thrown by the base class.
 */
package cn.wellalix.widget.vp

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.core.widget.shadow.ShadowView
import app.ui.AppUtils2
import cn.wellalix.config.AppInfo
import androidx.viewpager.widget.ViewPager

class Vp @JvmOverloads constructor(context: Context?, attributeSet: AttributeSet? = null): ViewPager(context!!,attributeSet) {

    var listener: SlideListener?=null
    var downX = 0f
    var lastX = 0f
    /**
     * leftTriggered covers rightward drags and rightTriggered covers leftward ones. When a flag is
     * true, that drag is left to ViewPager's own interception; when false, it goes to the
     * listener. Both flags are reset on every ACTION_DOWN, so their initial values are never used.
     */
    var leftTriggered = false
    var rightTriggered = true
    var canToLeft = true;
    var canToRight = true;
    /**
     * Locked to the first drag direction of a gesture; later moves the other way are still kept
     * from the pager but are not reported.
     */
    var direction :Direction?=null
    var animType = 0
    var enableAnim = false;

    var shadowView: ShadowView? = null;
    private var attachedView: View? = null

    init {
        //去掉滑到边缘的阴影
        overScrollMode = View.OVER_SCROLL_NEVER;
        setPageTransformer(false, PageTransformer())

        animType = AppInfo.pageAnim
        shadowView = ShadowView(this.context);
    }

    enum class Direction{
        toLeft,
        toRight,
        none
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // 为 true 时滑动已交给监听处理，不再由父类拦截
        var handled = false
        when(ev.action){
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                direction = Direction.none
                rightTriggered=false
                leftTriggered=false
                // If neither direction is allowed, both flags stay false, so every drag goes to
                // the listener.
                if(canToLeft || canToRight){
                    // 0 全屏，1 按左右半屏，2 仅屏幕边缘
                    when(AppInfo.pageTouchMode) {
                        0 -> {
                            leftTriggered = canToRight
                            rightTriggered = canToLeft
                        }
                        1 -> {
                            // Only the half of the screen (split at half of AppInfo.screenWidth)
                            // where the finger lands gives its direction to paging.
                            if(downX < AppInfo.screenWidth/2) leftTriggered = canToRight
                            else rightTriggered = canToLeft
                        }
                        2 -> {
                            // Only a down within 20dp of a screen edge keeps that side's direction
                            // for paging. For example, on a 1080px screen where 20dp is 60px, a
                            // down at x=1050 sets rightTriggered from canToLeft, while a down at
                            // x=500 leaves both flags false.
                            val dp20 = AppUtils2.dp2px(context,20)
                            if(downX < dp20) leftTriggered = canToRight
                            else if(downX > AppInfo.screenWidth-dp20) rightTriggered = canToLeft
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                listener?.onRelease()
            }
        }
        if(ev.action == MotionEvent.ACTION_MOVE){
            try{
                // offsetX is measured from the down point and is positive when the finger has
                // moved left; lastX - ev.x is the step since the previous move. For example, a
                // down at 400, a previous move at 350 and a current move at 330 give onSlide(70,
                // 20).
                val offsetX = downX - ev.x
                if(offsetX < 0 && !leftTriggered) {
                    if(direction == Direction.none){
                        direction = Direction.toRight;
                    }
                    if(direction == Direction.toRight){
                        listener?.onSlide(offsetX,lastX - ev.x)
                    }
                    lastX = ev.x
                    handled = true
                }else if(offsetX > 0 && !rightTriggered) {
                    if(direction == Direction.none){
                        direction = Direction.toLeft
                    }
                    if(direction == Direction.toLeft){
                        listener?.onSlide(offsetX,lastX - ev.x)
                    }
                    lastX = ev.x
                    handled = true
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        // Returning false for a drag the listener claimed keeps ViewPager from taking the gesture,
        // so no paging happens.
        return if(handled) false else super.onInterceptTouchEvent(ev)

    }
    inner class PageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            // Only animType 0 gives any transform; otherwise pages are left unchanged.
            if(!enableAnim){
                return;
            }
            if(animType == 0){
                val width = view.width;
                val height = view.height;
                // Once a page has settled at position 0, the shadow is removed from whichever page
                // held it.
                if(position == 0f && attachedView!=null){
                    shadowView!!.setPosition(position);
                    if(attachedView is FrameLayout)
                        (attachedView as FrameLayout).removeView(shadowView);
                    else if(attachedView is RelativeLayout)
                        (attachedView as RelativeLayout).removeView(shadowView);
                    attachedView = null;
                }
                when {
                    position < -1 -> {
                        view.alpha = 0f
                    }
                    position <= 0 -> {
                        view.alpha = 1f;
                        // Cancels the pager's scroll so the leaving page stays put while the next
                        // one covers it; at position -0.5 on a 1080px page, translationX is 540.
                        view.translationX = -position*width;
                        if(shadowView!=null && position!=0f){
                            if(view == attachedView)shadowView!!.setPosition(position);
                            // The shadow only moves when a different page starts leaving, and only
                            // FrameLayout or RelativeLayout pages can host it.
                            if(attachedView!=null && attachedView === view)return;
                            if(attachedView is FrameLayout)
                                (attachedView as FrameLayout).removeView(shadowView);
                            else if(attachedView is RelativeLayout)
                                (attachedView as RelativeLayout).removeView(shadowView);
                            attachedView = view;
                            if(view is FrameLayout)view.addView(shadowView);
                            else if(view is RelativeLayout)view.addView(shadowView);
                        }
                    }
                    position <= 1 -> {//开始动画
                        view.alpha = 1f
                        view.translationX = 0f
                    }
                    else -> {//消失动画
                        view.alpha = 0f
                    }
                }
            }
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // An exception while dispatching is swallowed, and the event is reported as consumed.
        val r = try{
            super.dispatchTouchEvent(ev);
        }catch (e:Exception){
            true
        }
        return r;
    }


    override fun getChildDrawingOrder(childCount: Int, index: Int): Int {
        return try{
            super.getChildDrawingOrder(childCount,index);
        }catch (e:Exception){
            index;
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }catch (e:Exception){

        }
    }

    fun setAnim(anim:Int){
        animType = anim
    }

    fun setOnSlideListener(listener: SlideListener?){
        this.listener = listener;
    }

    interface SlideListener{
        fun onSlide(offset:Float,delta:Float)
        fun onRelease()

    }

}
