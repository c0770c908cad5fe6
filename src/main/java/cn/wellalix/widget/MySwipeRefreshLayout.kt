package cn.wellalix.widget

import android.content.Context
import android.util.AttributeSet

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * 下拉刷新布局 of the pages (web, search, novel pages). Pages use it as the plain SwipeRefreshLayout:
 * isRefreshing, isEnabled, setOnRefreshListener and the content view added with addView.
 */
class MySwipeRefreshLayout : SwipeRefreshLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
