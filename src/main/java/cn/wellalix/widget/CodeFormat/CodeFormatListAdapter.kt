/*
 * Binds each CodeFormatListItem to a row of a draggable list by setting its text, choosing a
 * background from the selection state, indenting the row by a depth read from the item's sign
 * string, and showing a clickable icon only on node-start rows. The icon image reflects whether
 * that node is open.
 */
package cn.wellalix.widget.CodeFormat

import android.view.View
import android.widget.LinearLayout
import cn.wellalix.R
import cn.wellalix.config.App
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * ## 列表显示面板，适配器
 */
class CodeFormatListAdapter(layoutResId: Int, data: MutableList<CodeFormatListItem>) : BaseItemDraggableAdapter<CodeFormatListItem, BaseViewHolder>(layoutResId, data) {

    /**
     * Left padding applied per level of depth. For example, sign "0-1-2" splits into 3 parts,
     * giving (3-1)*15 = 30 pixels.
     */
    var paddingLeftSize = 15
    var type = 2
    override fun convert(helper: BaseViewHolder?, item: CodeFormatListItem?) {
        if (helper == null || item == null) return
        helper.setText(R.id.text,item.text)
        if (item.isSelected) {
            helper.setBackgroundColor(R.id.back, App.getColor(R.color.selectBack))
        } else {
            helper.setBackgroundColor(R.id.back, App.getColor(R.color.back2))
        }
        val layout = helper.getView<View>(R.id.back) as LinearLayout
        if (item.sign.contains("-")) {

            // Depth is the number of "-"-separated parts minus one, so a sign without "-" gets no
            // indent.
            val os = item.sign.split("-").toTypedArray()
            layout.setPadding((os.size - 1) * paddingLeftSize, 0, 0, 0)
        } else {
            // Padding is reset because row views are reused and would otherwise keep an earlier
            // item's indent.
            layout.setPadding(0, 0, 0, 0)
        }
        if(item.isNodeStart){
            helper.getView<View>(R.id.icon).visibility = View.VISIBLE
            if(item.isOpen) helper.setImageResource(R.id.icon,R.mipmap.ic_open)
            else helper.setImageResource(R.id.icon,R.mipmap.ic_intend)
            // Registers the icon so the adapter's child-click listener receives taps on it.
            helper.addOnClickListener(R.id.icon)
        }else{
            // INVISIBLE keeps the icon's space, so text in leaf rows lines up with text in node
            // rows.
            helper.getView<View>(R.id.icon).visibility = View.INVISIBLE
        }
    }
}
