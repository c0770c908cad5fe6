package cn.wellalix.widget.listview.utils

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 瀑布流布局管理器 of the wellalix lists.
 */
class IStaggeredGridLayoutManager(spanCount: Int, orientation: Int) : StaggeredGridLayoutManager(spanCount, orientation) {

    companion object {
        // Callers write IStaggeredGridLayoutManager.VERTICAL; Kotlin does not reach the inherited
        // Java constant through a Kotlin subclass.
        const val VERTICAL = StaggeredGridLayoutManager.VERTICAL
    }
}
