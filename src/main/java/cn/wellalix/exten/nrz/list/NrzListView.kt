/*
 * A vertical RecyclerView that shows a list of NrzCardData through an NrzCardAdapter. The adapter
 * is built on this view's own list instance, so setList and add change that list directly and then
 * post adapter notifications to the current activity. A touch listener writes the raw screen
 * coordinates of each intercepted event into nDownPositionX and nDownPositionY for other code to
 * read.
 */
package cn.wellalix.exten.nrz.list

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import app.card.data.nrz.NrzCardAdapter
import app.card.data.nrz.NrzCardData

class NrzListView : RecyclerView{

    val list = mutableListOf<NrzCardData>()

    lateinit var nAdapter: NrzCardAdapter

    var nDownPositionX: Float = 0f
    var nDownPositionY: Float = 0f

    constructor(context: Context) : super(context){
        overScrollMode = View.OVER_SCROLL_NEVER
        // The adapter shares this list, so every change to it needs a matching notify call.
        nAdapter = NrzCardAdapter(list)
        adapter = nAdapter
        layoutManager = LinearLayoutManager(context)
        addOnItemTouchListener(TouchListener(this))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        overScrollMode = View.OVER_SCROLL_NEVER
        nAdapter = NrzCardAdapter(list)
        adapter = nAdapter
        layoutManager = LinearLayoutManager(context)
        addOnItemTouchListener(TouchListener(this))
    }

    fun setList(ls: List<NrzCardData>){
        list.clear()
        list.addAll(ls)
        // The list changes at once, but the redraw is deferred to the current activity.
        App.runOnCurrentActivity {
            nAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Posts to the current activity, and the inner add posts its notification again.
     */
    fun add(strs: List<OItem>, viewType: Int, z:Float){
        App.runOnCurrentActivity {
            add(NrzCardData().apply {
                type = viewType
                items = strs
            })
        }
    }

    fun add(item: NrzCardData){
        list.add(item)
        // The index is taken now, but the list may change before the posted block runs.
        val position = list.size - 1
        App.runOnCurrentActivity {
            var i = position
            // If the list shrank in the meantime, e.g. setList was given fewer items, the last
            // index is used instead; an empty list skips the notification.
            if(i == -1 || i >= list.size){
                i = list.size - 1
            }
            if(i == -1)
                return@runOnCurrentActivity
            nAdapter.notifyItemInserted(i)
        }
    }

    fun getItem(i: Int): NrzCardData{
        // Throws for an index outside the list.
        return list[i]
    }

    class TouchListener(val view: NrzListView) : OnItemTouchListener{
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            view.nDownPositionX = e.rawX
            view.nDownPositionY = e.rawY
            // Returns false so it never takes events away from the list's own scrolling or its
            // items.
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }
}
