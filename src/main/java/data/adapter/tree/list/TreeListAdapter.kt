package data.adapter.tree.list

import cn.nr19.mbrowser.R
import cn.wellalix.widget.TreeList.TreeListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 文件树列表的适配器 of TreeFileList: each row shows the item's name, indented by its level
 * (16dp a level). A null row shows nothing.
 */
class TreeListAdapter(layoutResId: Int, data: MutableList<TreeListItem?>) :
    BaseQuickAdapter<TreeListItem?, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: TreeListItem?) {
        val level = item?.level ?: 0
        val indent = (level * 16 * helper.itemView.resources.displayMetrics.density).toInt()
        helper.itemView.setPadding(indent, 0, 0, 0)
        helper.setText(R.id.name, item?.name ?: "")
    }
}
