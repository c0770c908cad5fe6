/*
 * A draggable list adapter that binds each IListItem through IItemAdatper.upitem and can start a
 * drag from a touch handle in the row. By default, HTML text and auto-hiding are on, and the
 * colour and background switching are off.
 */
package cn.nr19.u.view.list.i

import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.R

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * When isClickTouchDrag is true, every row layout must contain R.id.touchButton, because it is
 * looked up without a null check.
 */
class IListAdapter(
    val layouResId: Int,
    data: List<IListItem>,
    val isClickTouchDrag:Boolean
): BaseItemDraggableAdapter<IListItem, BaseViewHolder>(layouResId,data),IItemAdatper{

    override var bk_dw_selected_resId: Int = 0

    override var bk_dw_notselected_resId: Int = 0

    override var fromHtml: Boolean = true

    override var autoHideView: Boolean = true

    override var nChildButton: IntArray? = null

    override var viewWidth: Int = 0

    override var imgHeight: Int = 0

    override var nOnSwitchCheckedChangeListener: ((Boolean, Int) -> Unit)? = null

    override var style: Int = 0

    /**
     * Called with the row's holder when a finger goes down on touchButton.
     */
    var dragListener:((holder:RecyclerView.ViewHolder)->Unit)? = null


    override var name_selected_color = 0

    override var name_notselect_color = 0

    /**
     * The id comes from the item's hashCode, so a null entry gives 0 and items with equal hashes
     * share an id.
     */
    override fun getItemId(position: Int): Long {
        return mData[position]?.hashCode()?.toLong()?:0L
    }


    override fun convert(helper: BaseViewHolder?, item: IListItem?) {
        item?.let {
            helper?.let {

                upitem(mContext,helper,item)

                if(isClickTouchDrag) {
                    helper.getView<View>(R.id.touchButton)
                        .setOnTouchListener(object : View.OnTouchListener {
                            override fun onTouch(view: View?, event: MotionEvent): Boolean {

                                if(event.action == MotionEvent.ACTION_DOWN){
                                    dragListener?.invoke(helper)
                                }
                                // Returning false leaves the touch unconsumed, so the view's other
                                // touch handling still runs.
                                return false
                            }
                        })
                }

            }
        }
    }


    /**
     * Besides the base behaviour, this also drops the long-click listener the base adapter keeps
     * for its toggle view.
     */
    override fun disableDragItem() {
        super.disableDragItem()
        mOnToggleViewLongClickListener = null
    }
}
