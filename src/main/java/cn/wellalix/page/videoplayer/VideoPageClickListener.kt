package cn.wellalix.page.videoplayer

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Maps a list item click to an action on the page: type 0 plays the item code, type 1 shows the
 * catalog, and any other type throws on click.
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
                page.setPlayCode(position)
            }
            1->{
                page.showPlayCatalog(position)
            }
            else->{
                throw NullPointerException()
            }
        }
    }
}
