package cn.nr19.u.view.list

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

/**
 * 网格布局管理器, whose vertical scrolling can be switched off (as the older
 * cn.nr19.mbrowser.or.list.i.IGridLayoutManager).
 */
class IGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * 是否允许滚动
     */
    var scrollEnabled = true

    override fun canScrollVertically(): Boolean {
        // When disabled this is always false; otherwise the grid decides (false for a horizontal one).
        return scrollEnabled && super.canScrollVertically()
    }
}
