/*
 * Long-press handler for the parameter list of a QmEditorPage that asks for confirmation and then
 * deletes the pressed entry from both the shown list and the item's val store by name.
 */
package cn.wellalix.page.qm

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 功能：删除一条参数配置
 */
class QmEditorPageDeleteItemListener(val page : QmEditorPage) : BaseQuickAdapter.OnItemLongClickListener{

    /**
     * adapter item 事件，确认后删除该项
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
        DiaUtils.text(
            text = App.getString(R.string.tipsDelete),
            bt0 = App.getString(R.string.confirm)
        ){
            // Only button 0 (confirm) deletes; any other choice leaves both stores untouched.
            if (it==0){
                // The name is read before removal, because afterwards the position no longer
                // refers to this entry.
                val name = page.mValList.getItemName(position)
                page.mValList.removeItem(position)
                if (name != null) page.mainItem.`val`.remove(name)
            }
        }
        // Returning true marks the long press as consumed.
        return true
    }

}
