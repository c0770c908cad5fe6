/*
 * Shows video play-list entries in a RecyclerView grid whose adapter shares the view's own list
 * object. setSpanCount must run first, because it creates the adapter that add, refreshList and
 * the list setter use. After that, add inserts rows one at a time, while assigning list replaces
 * the contents in place and triggers a full redraw on the browser activity.
 */
package cn.wellalix.page.videoplayer.list

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.IGridLayoutManager
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PlayListView: RecyclerView {
    lateinit var nAdapter:PlayListAdapter
    var list = mutableListOf<VideoPlayListItem>()
        set(v){
            // Copies the new items into the existing list instead of swapping the reference,
            // because the adapter holds that same list instance.
            field.clear()
            field.addAll(v)
            refreshList()
        }
    var rowSize = 0
    var blackMode = false
    constructor(context: Context):super(context){
        overScrollMode = (OVER_SCROLL_NEVER)
        rowSize = 1
    }

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet){
        overScrollMode = OVER_SCROLL_NEVER
        rowSize = 1
    }

    fun getItem(i:Int)=list[i]

    fun refreshList(){
        // The full redraw is posted through App.runOnBrowserActivity rather than called directly
        // on whatever thread assigned the list.
        App.runOnBrowserActivity{
            nAdapter.notifyDataSetChanged()
        }
    }
    fun refresh() = refreshList()

    /**
     * 以 span 列的网格重建列表：清空列表并建立新的适配器，之后用 add 加入播放项。
     */
    fun setSpanCount(span: Int, black: Boolean){
        blackMode = black
        rowSize = span
        // Clearing the list instead of reassigning it keeps the same object that is handed to the
        // new adapter below.
        list.clear()
        layoutManager = IGridLayoutManager(context, span)
        nAdapter = PlayListAdapter(R.layout.mplayer_playlist_item, list)
        adapter = nAdapter
        nAdapter.bindToRecyclerView(this)
    }

    fun add(item: VideoPlayListItem){
        list.add(item)
        // Only the appended last position is announced, which matches list.add placing the item at
        // the end.
        nAdapter.notifyItemInserted(list.size - 1)
    }

    inner class PlayListAdapter(layout:Int,data:MutableList<VideoPlayListItem>):BaseItemDraggableAdapter<VideoPlayListItem,BaseViewHolder>(layout,data){
        override fun convert(helper: BaseViewHolder, item: VideoPlayListItem) {
            helper.getView<TextView>(R.id.name).apply {
                text = item.name
                isSelected = item.isSelect
            }


            // Selected rows take the selected colour in either mode. Otherwise, black mode gives
            // white text and normal mode gives the msg colour.
            helper.setTextColor(R.id.name,App.getColor(if(item.isSelect) R.color.kuanlv else if(blackMode) android.R.color.white else R.color.msg))


        }
    }
}
