package cn.wellalix.widget.vp

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping stays off until setSlide(true), as the older
 * cn.nr19.mbrowser.widget.MViewPager; pages are still changed with currentItem.
 */
class MViewPager : ViewPager {

    private var isSlide = false

    constructor(context: Context) : super(context) {
        overScrollMode = OVER_SCROLL_NEVER
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        overScrollMode = OVER_SCROLL_NEVER
    }

    fun setSlide(isSlide: Boolean) {
        this.isSlide = isSlide
    }

    fun isSlide(): Boolean {
        return isSlide
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // With sliding off the pager never intercepts, so its pages get every touch.
        if (!isSlide || ev == null) return false
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (!isSlide || ev == null) return false
        return try {
            super.onTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
