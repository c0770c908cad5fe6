package cn.wellalix.widget.listview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.widget.vp.VerticalViewPager

class HorizontalRecyclerView : RecyclerView {

    private var mViewParent: ViewParent? = null
    private var downX = 0f
    private var downY = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    // Walks up the parent chain until a VerticalViewPager is found and toggles its swipe lock
    private fun get(isEnable: Boolean) {
        // A pager already found is reused; otherwise the search resumes from the last parent reached,
        // starting at the direct parent only when none is stored yet.
        mViewParent = if (mViewParent == null) parent else if (mViewParent is VerticalViewPager) mViewParent else mViewParent!!.parent
        if (mViewParent != null && mViewParent is VerticalViewPager) {
            val verticalViewPager = mViewParent as VerticalViewPager
            verticalViewPager.set禁止滑动(isEnable)
        } else if (mViewParent != null) {
            get(isEnable)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        get(false)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x
                val moveY = ev.y
                // Ties count as horizontal: dx 30, dy 10 passes true; dx 10, dy 30 passes false.
                if (Math.abs(moveX - downX) >= Math.abs(moveY - downY)) {
                    get(true)
                } else {
                    get(false)
                }
            }
            MotionEvent.ACTION_UP -> {
                downY = 0f
                downX = 0f
                get(false)
            }
        }
        // The event is always forwarded, so this list still handles its own scrolling.
        return super.dispatchTouchEvent(ev)
    }

}
