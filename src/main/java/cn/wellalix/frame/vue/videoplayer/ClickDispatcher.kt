package cn.wellalix.frame.vue.videoplayer

import android.view.View
import p.e.a.c.a.d_2
import p.e.a.c.a.h

/**
 * 列表项点击的统一分发器。
 *
 * kind == 0：changePlayCode
 * kind == 1：selectPlaySource
 */
class ClickDispatcher(private val kind: Int,
                      private val target: Any) : d_2.c {

    override fun a(adapter: d_2<Any?, h>, view: View, position: Int) {
        // kind picks the action when clicked; any value other than 0 or 1 throws
        // NullPointerException.
        when(kind) {
            0 -> (target as VideoPlayerView).changePlayCode(position)
            1 -> (target as VideoPlayerView).selectPlaySource(position)
            else -> throw NullPointerException()
        }
    }
}
