package cn.wellalix.widget.listview.utils

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 线性布局管理器, whose vertical scrolling can be switched off.
 */
class ILinearLayoutManager(context: Context?) : LinearLayoutManager(context) {

    /**
     * 是否允许滚动
     */
    var scrollEnabled = true

    override fun canScrollVertically(): Boolean {
        return scrollEnabled && super.canScrollVertically()
    }
}
