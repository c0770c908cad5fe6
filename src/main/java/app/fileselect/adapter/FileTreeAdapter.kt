/*
 * Binds each TipState row of a draggable tree list. Each row gets headline text, a background
 * chosen by checked, left padding from the depth encoded in kind, and an open or collapsed icon
 * shown only on selected rows.
 */
package app.fileselect.adapter

import android.view.View
import android.widget.LinearLayout
import butterknife.R
import cn.wellalix.config.App
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FileTreeAdapter(i: Int, list: List<TipState>?): BaseItemDraggableAdapter<TipState, BaseViewHolder>(i, list) {

    @JvmField var indentWidth = 15

    override fun convert(helper: BaseViewHolder?, state: TipState?) {
        if (helper == null || state == null)
            return

        helper.setText(R.id.text, state.headline)
        val backId = if (state.checked) cn.nr19.mbrowser.R.color.selectBack else cn.nr19.mbrowser.R.color.back2
        val backc = App.getColor(backId)
        val layout = helper.getView<View>(cn.nr19.mbrowser.R.id.back) as LinearLayout
        layout.setBackgroundColor(backc)

        // 层级缩进
        if (state.kind.contains("-")){
            val list = state.kind.split("-")
            layout.setPadding(indentWidth * (list.size - 1),0,0,0)
        }else{
            layout.setPadding(0,0,0,0)
        }

        // 图标
        if (state.selected){
            helper.getView<View>(R.id.icon).visibility = View.VISIBLE
            if (state.expanded){
                helper.setImageResource(R.id.icon,cn.nr19.mbrowser.R.mipmap.ic_open)
            }else{
                helper.setImageResource(R.id.icon,cn.nr19.mbrowser.R.mipmap.ic_intend)
            }
            helper.addOnClickListener(R.id.icon)
        }else{
            // INVISIBLE rather than GONE keeps the icon's width, so rows at the same depth stay
            // aligned.
            helper.getView<View>(R.id.icon).visibility = View.INVISIBLE
        }
    }
}
