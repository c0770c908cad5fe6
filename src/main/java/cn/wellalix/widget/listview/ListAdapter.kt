/*
 * Binds ListItem rows for a draggable list, filling only those child views (name, info, msg,
 * frame, img, touchButton, switch1, check, button) that the row layout contains. Every call to
 * convert reads adapter-wide settings such as hideNullView, fromHtml, the select colours and the
 * listeners, so changing them affects rows bound later. The alias properties all read and write
 * two colour fields and one listener field, so each of these has a single value whichever name set
 * it. Row text goes through setText, which hides empty text or parses it as HTML.
 */
package cn.wellalix.widget.listview

import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.R
import cn.wellalix.utils.AppUtils
import cn.nr19.u.utils.J
import cn.nr19.utils.android.UView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder

open class ListAdapter(layoutResId: Int, data: MutableList<ListItem>)
    : BaseItemDraggableAdapter<ListItem, BaseViewHolder>(
    layoutResId,data){

    //将 内容缺失的View 隐藏
    var hideNullView = false

    //内容当作 html 解析，自动识别html标签
    var fromHtml = true

    /**
     * A selectColor of 0 turns off selection colouring of names. unSelectColor is used only when
     * selectColor is non-zero, or for image tinting when imgSelectTint is set.
     */
    @JvmField var selectColor = 0
    @JvmField var unSelectColor = 0

    // 选中/未选中的名称颜色 under the names some callers use
    var selectedColor: Int
        get() = selectColor
        set(v) { selectColor = v }
    var textColor: Int
        get() = unSelectColor
        set(v) { unSelectColor = v }
    var selectTextColor: Int
        get() = selectColor
        set(v) { selectColor = v }
    var defaultColor: Int
        get() = unSelectColor
        set(v) { unSelectColor = v }

    fun setSelectColor(color: Int) {
        selectColor = color
    }

    fun setUnSelectColor(color: Int) {
        unSelectColor = color
    }

    /**
     * msg 的文本颜色, 0 为不设置
     */
    var msgColor = 0
    // msgColor under the name some callers use
    var msgTint: Int
        get() = msgColor
        set(v) { msgColor = v }

    /**
     * 是否显示多选框 (R.id.check); false hides it
     */
    var enableCheck = true

    /**
     * 需要响应单击的子视图 id; their clicks go to the adapter's child click listener
     */
    var clickIds: IntArray? = null

    /**
     * Single-choice list (the engine lists of the search screen): the row that ListView marks
     * selected shows it through its frame and the select colours.
     */
    var selectMode = false

    /**
     * 是否对 imgId 进行设置选中和未选中颜色
     */
    var imgSelectTint = false

    var dragListener:((RecyclerView.ViewHolder)->Unit)?= null
    /**
     * The one listener for both switch1 and check. It gets the new checked state and the row's
     * layout position as read when the toggle happens.
     */
    @JvmField var OnSwitchCheckedChangeListener:((Boolean,Int)->Unit)?= null //参数：是否选中，位置

    var onItemChecked: ((Boolean, Int) -> Unit)?
        get() = OnSwitchCheckedChangeListener
        set(v) { OnSwitchCheckedChangeListener = v }
    var onNCSListener: ((Boolean, Int) -> Unit)?
        get() = OnSwitchCheckedChangeListener
        set(v) { OnSwitchCheckedChangeListener = v }
    var onCheckedChange: ((Boolean, Int) -> Unit)?
        get() = OnSwitchCheckedChangeListener
        set(v) { OnSwitchCheckedChangeListener = v }
    var onSelectChangeListener: ((Boolean, Int) -> Unit)?
        get() = OnSwitchCheckedChangeListener
        set(v) { OnSwitchCheckedChangeListener = v }

    fun setOnSwitchCheckedChangeListener(l: ((Boolean, Int) -> Unit)?) {
        OnSwitchCheckedChangeListener = l
    }

    override fun convert(helper: BaseViewHolder?, item: ListItem?) {

        if (item == null){
            return
        }

        if (helper == null){
            return
        }

        // With hideNullView on, an empty name, info or msg hides its view, and a later bind with
        // text shows it again.
        setText(helper.getView(R.id.name),item.name)
        setText(helper.getView(R.id.info),item.info)
        setText(helper.getView(R.id.msg),item.msg)
        if (msgColor != 0) {
            helper.getView<TextView>(R.id.msg)?.let { UView.setTextColor(it, msgColor) }
        }
        clickIds?.let {
            helper.addOnClickListener(*it)
        }

        // The name colour is chosen in order: item.nameColor, then the select or unselect colour
        // by isSelected. If both are 0, the recycled view's colour is left as it is.
        if (item.nameColor!=0){
            UView.setTextColor(helper.getView(R.id.name),item.nameColor)
        }else if (selectColor!=0){
            if (item.isSelected){
                UView.setTextColor(helper.getView(R.id.name),selectColor)
            }else{
                UView.setTextColor(helper.getView(R.id.name),unSelectColor)
            }
        }

        if (helper.getView<View>(R.id.frame) != null){
            val it = helper.getView<View>(R.id.frame)

            // The frame's selected state mirrors the item, so a state-list background can mark the
            // chosen row in selectMode.
            it.isSelected = item.isSelected
        }

        //辅助图片
        if (helper.getView<ImageView>(R.id.img) != null){
            val img = helper.getView<ImageView>(R.id.img)

            // A hidden image skips image loading and tinting for the row.
            if (item.img == "hide"
                || (hideNullView && J.empty2(item.img) && item.imgId == 0)){
                // An image is hidden when img is the literal "hide". It is also hidden when
                // hideNullView is on, J.empty2 reports img empty and imgId is 0.
                img.visibility = View.GONE
            }else{
                img.visibility = View.VISIBLE

            // Any Glide load still pending on this recycled ImageView is cleared first, so an
            // earlier row's image cannot land here. imgId, when non-zero, takes precedence over
            // the img string.
            Glide.with(mContext!!).clear(img)
            if (item.imgId != 0){
                img.setImageResource(item.imgId)
            }else{
                AppUtils.loadImage(mContext!!,img,item.img)
            }

            // A per-item imgColor wins over the select tint. With neither set, the image keeps its
            // own colours.
            if (item.imgColor!=0){
                UView.setTint(img,item.imgColor)
            }else if (imgSelectTint){
                if (item.isSelected){
                    UView.setTint(img,selectColor)
                }else{
                    UView.setTint(img,unSelectColor)
                }
            }
            }

        }
        //拖动监听
        if (dragListener!=null){
            // Returning false lets the touch go on to the view's normal handling. The drag
            // callback only fires on ACTION_DOWN.
            helper.getView<View>(R.id.touchButton).setOnTouchListener(object :View.OnTouchListener{
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN)
                        dragListener?.invoke(helper)
                    return false
                }
            })
        }
        //开关
        if (helper.getView<Switch>(R.id.switch1) != null){

            val switch = helper.getView<Switch>(R.id.switch1)
            // The old listener is removed before isChecked is set, so this programmatic change
            // does not fire the previous bind's listener with this row's state.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = item.isSelected

            if (helper.getView<View>(R.id.name) == null){
                // The switch shows the name as its own label only when the layout has no separate
                // name view.
                switch.text = Html.fromHtml(item.name)
            }

            if (OnSwitchCheckedChangeListener != null) {
                // With no OnSwitchCheckedChangeListener set, the switch has no listener after
                // binding, because it was cleared above.
                helper.setOnCheckedChangeListener(R.id.switch1, object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                        OnSwitchCheckedChangeListener?.invoke(isChecked,helper.layoutPosition)
                    }
                })
            }
        }
        //多选框
        if (helper.getView<View>(R.id.check) != null) {
            val check = helper.getView<View>(R.id.check) as CheckBox
            check.setOnCheckedChangeListener(null)
            check.isChecked = item.isSelected
            // enableCheck only hides the box. Its checked state and listener are still set, so
            // showing it again later is correct.
            check.visibility = if (enableCheck) View.VISIBLE else View.GONE

            if (OnSwitchCheckedChangeListener != null) {
                helper.setOnCheckedChangeListener(R.id.check, object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                        OnSwitchCheckedChangeListener?.invoke(isChecked,helper.layoutPosition)
                    }
                })
            }

        }

        if (helper.getView<View>(R.id.button) != null){
            val button = helper.getView<View>(R.id.button)
            // The button's text is replaced only for a TextView with a non-null item.button.
            // Otherwise the text from the layout or from an earlier bind stays. Clicks go to the
            // adapter's child click listener.
            if (button is TextView && item.button != null) {
                button.text = item.button
            }
            helper.addOnClickListener(R.id.button)
        }

    }

     /**
      * Views that are null or not TextViews are ignored. With fromHtml on, tags are rendered, so
      * "<b>A</b>" shows a bold A. With it off, the tags appear as literal text.
      */
     fun setText(view: View?,text:String){
        if(view is TextView){
            if (hideNullView && J.empty2(text)){
                view.visibility = View.GONE
            }else{
                if (fromHtml){
                    view.text = Html.fromHtml(text)
                }else{
                    view.text = text
                }
                view.visibility = View.VISIBLE
            }
        }
    }


}
