package core.ui.list.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 可选择的列表适配器：行里的选择框改变时由子类调用 onItemCheckedChange(选中状态, 位置)。
 */
abstract class SelectableAdapter<T, K : BaseViewHolder>(layout: Int, data: MutableList<T>) :
    BaseQuickAdapter<T, K>(layout, data) {

    /** 行选择状态改变回调 (isChecked, position) */
    var onItemCheckedChange: ((Boolean, Int) -> Unit)? = null

    /** 把文本放进行里的文本视图 */
    fun setViewText(view: View?, text: String?) {
        (view as? TextView)?.text = text
    }
}
