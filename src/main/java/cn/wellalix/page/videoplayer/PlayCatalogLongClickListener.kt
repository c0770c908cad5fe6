/*
 * Handles long presses on play-list rows by opening a small four-option menu at the pressed view's
 * position. A PlayCatalogAction bound to that row receives the chosen index.
 */
package cn.wellalix.page.videoplayer

import android.view.View
import cn.wellalix.utils.DiaUtils
import cn.nr19.utils.android.UView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PlayCatalogLongClickListener(
    val videoPage: VideoPage
):BaseQuickAdapter.OnItemLongClickListener{
    override fun onItemLongClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ): Boolean {
        val x = UView.getX(view)
        val y = UView.getY(view)
        val outer = this
        val longClickAction = PlayCatalogAction(outer,position)
        DiaUtils.redio_mini(
            "查看地址",
            "打开地址",
            "复制地址",
            "重新解析",
            listener = longClickAction,
            x = x,
            y = y,
        )
        // Returning true consumes the long press, so the adapter does not treat it as unhandled.
        return true
    }
}
