package cn.wellalix.page.videoplayer

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Maps a list item click to an action on the page: type 0 plays the item, type 1 removes it, and
 * any other type throws on click.
 */
class VideoPageClickListener(
    private val type:Int,
    private val page: VideoPage
): BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        when( type ){
            0->{
                page.playItem(position)
            }
            1->{
                page.removeItem(position)
            }
            else->{
                throw NullPointerException()
            }
        }
    }
}
