/*
 * Draws a black view that takes whatever size the parent offers; it starts fully transparent and
 * only setPosition changes its alpha.
 */
package app.core.widget.shadow

import android.content.Context
import android.graphics.Color
import android.view.View

/**
 * 翻页时盖在下层页面上的阴影，铺满所在的页面。
 * position 为页面位置（-1..0）：越接近 -1，被新页面盖住得越多，阴影越深；0 时不显示。
 */
class ShadowView(context: Context) : View(context) {

    init {
        setBackgroundColor(Color.BLACK)
        alpha = 0f
    }

    fun setPosition(position: Float) {
        // Example: -0.5 gives alpha 0.2, -1 or lower gives the maximum 0.4, and any positive value
        // clamps to 0.
        alpha = (-position).coerceIn(0f, 1f) * 0.4f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }
}
