/*
 * Opens a text dialog for the tapped value row, prefilled from editorListener.findAttr for that
 * row's name, or empty if none is found. On confirm, the text is stored under that name in
 * mainItem.val; rows without a name are ignored.
 */
package cn.wellalix.page.qm

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.nr19.mbrowser.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QmEditorValClickListener(private val editorPage: QmEditorPage) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        editorPage.mValList.getItemName(position)?.let { name ->
            DiaUtils.showTextDialog(name,App.getStringRes(R.string.value),editorPage.editorListener.findAttr(name) ?: ""){ td0,td1 ->
                editorPage.mainItem.`val`.put(name,td0!!)
            }
        }
    }
}
