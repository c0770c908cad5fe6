package cn.wellalix.widget.vp

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * 垂直翻页的 ViewPager: pages are laid out as in a ViewPager and moved by the transformer to slide
 * up and down, and touches are given to ViewPager with x and y swapped. set禁止滑动(true) stops
 * swiping, e.g. while a horizontal list inside a page is being dragged.
 */
class VerticalViewPager : ViewPager {

    private var banSlide = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        setPageTransformer(true, VerticalPageTransformer())
        overScrollMode = OVER_SCROLL_NEVER
    }

    fun set禁止滑动(v: Boolean) {
        banSlide = v
    }

    private class VerticalPageTransformer : PageTransformer {
        override fun transformPage(view: View, position: Float) {
            if (position < -1 || position > 1) {
                view.alpha = 0f
            } else {
                view.alpha = 1f
                // Cancel the horizontal move and move the page vertically by the same fraction.
                view.translationX = view.width * -position
                view.translationY = position * view.height
            }
        }
    }

    /**
     * 交换触摸事件的 x 和 y, scaled to the view's size
     */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        val newX = ev.y / height * width
        val newY = ev.x / width * height
        ev.setLocation(newX, newY)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (banSlide) return false
        val intercepted = super.onInterceptTouchEvent(swapXY(ev))
        // Give the children back the event as it came.
        swapXY(ev)
        return intercepted
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (banSlide) return false
        return super.onTouchEvent(swapXY(ev))
    }
}
