/*
 * Routes a list item click to one of two VideoPlayerView handlers, chosen once by the kind given
 * at construction, and passes on only the clicked position.
 */
package cn.wellalix.frame.vue.videoplayer

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 列表项点击的统一分发器。
 *
 * kind == 0：changePlayCode
 * kind == 1：selectPlaySource
 */
class ClickDispatcher(private val kind: Int,
                      private val target: Any) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder>, view: View, position: Int) {
        when(kind) {
            // target must be a VideoPlayerView, or the cast throws ClassCastException at click
            // time; the adapter and view arguments are not used.
            0 -> (target as VideoPlayerView).onChangePlayCode(position)
            1 -> (target as VideoPlayerView).onSelectPlaySource(position)
            else -> throw NullPointerException()
        }
    }
}
