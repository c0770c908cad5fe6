/*
 * Shows NrzItem entries as a vertical RecyclerView list, using a list it owns and gives to its
 * NrzAdapter. Both constructors build the same setup: no overscroll glow, an adapter over `list`,
 * a LinearLayoutManager, and a TouchListener that saves raw touch coordinates on this view.
 * setList and addItem change `list` on the calling thread first, then post the matching adapter
 * notification through App.runOnUi.
 */
package cn.wellalix.extensions.nrz.list

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.extensions.nrz.list.NrzListAdapter as NrzAdapter
import cn.wellalix.extensions.nrz.list.NrzListItem as NrzItem
import cn.wellalix.config.App
import androidx.appcompat.app.AppCompatActivity

class NrzListView : RecyclerView {

    /**
     * Set by TouchListener on every event it sees, not only on a down event, so they hold the
     * latest raw screen coordinates.
     */
    var nDownPositionX = 0f
    var nDownPositionY = 0f

    /**
     * The same instance is given to NrzAdapter, so every change here must be followed by a notify
     * call.
     */
    val list: MutableList<NrzItem> = ArrayList()

    lateinit var nAdapter : NrzAdapter

    constructor(context: Context) : super(context){
        overScrollMode = View.OVER_SCROLL_NEVER
        nAdapter = NrzAdapter(list)
        adapter = nAdapter
        layoutManager = LinearLayoutManager(getContext())

        addOnItemTouchListener(TouchListener(this))
    }

    class TouchListener(private val view: NrzListView) : RecyclerView.OnItemTouchListener{
        override fun onInterceptTouchEvent(
            rv: RecyclerView,
            ev: MotionEvent
        ): Boolean {
            // Returning false never claims the gesture, so scrolling and child clicks carry on as
            // usual.
            view.nDownPositionX = ev.rawX
            view.nDownPositionY = ev.rawY
            return false
        }

        override fun onTouchEvent(
            rv: RecyclerView,
            e: MotionEvent
        ) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }

    }

    fun setList(ls:List<NrzItem>){
        // Filled in place rather than swapped, because the adapter keeps this exact list.
        list.clear()
        list.addAll(ls)
        App.runOnUi {
            nAdapter.notifyDataSetChanged()
        }
    }

    fun addItem(item:NrzItem){
        list.add(item)
        // Index of the item just appended; for example, a list of 3 becomes 4 and the index is 3.
        val messageId = list.size - 1
        App.runOnUi {
            var _messageId :Int = messageId
            // The list may shrink before this runs, for example through setList, so the index is
            // clamped to the last item; an empty list gives -1 and no notification.
            if (_messageId == -1 || _messageId >= list.size )
                _messageId = list.size - 1

            if (_messageId == -1)
                return@runOnUi

            nAdapter.notifyItemInserted(_messageId)
        }
    }

    constructor(context: Context, attrs : AttributeSet?) : super(context, attrs){
        overScrollMode = View.OVER_SCROLL_NEVER
        nAdapter = NrzAdapter(list)
        adapter = nAdapter
        layoutManager = LinearLayoutManager(getContext())

        addOnItemTouchListener(TouchListener(this))
    }

    fun getItem(i:Int) : NrzItem{
        // Throws IndexOutOfBoundsException when i is outside the list.
        return list.get(i)
    }

    // 新建一个条目并加入列表
    private class AddAction(
        private val view : NrzListView,
        private val finalViewType : Int,
        private val dls : List<*>,
        private val finalZ : Float
    ) : (AppCompatActivity) -> Unit {
        override fun invoke(it: AppCompatActivity) {
            val item = NrzItem()
            item.viewType = finalViewType
            // The cast is unchecked, so a wrong element type only shows up when the elements are
            // read.
            item.results = dls as List<cn.wellalix.config.item.OItem>
            view.addItem(item)
        }
    }

    private class ClearAction(private val view : NrzListView) : (AppCompatActivity) -> Unit {
        override fun invoke(it: AppCompatActivity) {
            view.nAdapter.notifyDataSetChanged()
        }
    }
}
