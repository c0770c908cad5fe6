package cn.wellalix.page.videoplayer.list

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PlayListView: RecyclerView {
    lateinit var nAdapter:PlayListAdapter
    var list = mutableListOf<VideoPlayListItem>()
        set(v){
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
        App.runOnBrowserActivity{
            nAdapter.notifyDataSetChanged()
        }
    }

    inner class PlayListAdapter(layout:Int,data:MutableList<VideoPlayListItem>):BaseItemDraggableAdapter<VideoPlayListItem,BaseViewHolder>(layout,data){
        override fun convert(helper: BaseViewHolder, item: VideoPlayListItem) {
            helper.getView<TextView>(R.id.name).apply {
                text = item.name
                isSelected = item.isSelect
            }


            helper.setTextColor(R.id.name,App.getColor(if(item.isSelect) R.color.kuanlv else if(blackMode) android.R.color.white else R.color.msg))


        }
    }
}
