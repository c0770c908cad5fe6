/*
 * Handles taps on the editor page's attribute list by row position. Rows 0 to 2 open an input
 * dialog. On confirm, the entered text is written both into editorPage.mainItem and back into that
 * mAttr row, so the model and the shown list match. Row 3 instead pops a small option menu at the
 * touch point, and IninMenuCallback receives the choice. Other rows do nothing.
 */
package cn.wellalix.page.qm

import android.view.View
import app.ui.toInt
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QmEditorAttrClickListener(val editorPage: QmEditorPage) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        when(position){
            0 -> {//name
                DiaUtils.showSimpleInput(App.getStringRes(R.string.name),""){ td0, td1 ->
                    editorPage.mainItem.name = td0!!
                    editorPage.mAttr.setValue(position,td0)
                }
            }
            1 -> {//info
                DiaUtils.showSimpleInput(App.getStringRes(R.string.info),""){ td0, td1 ->
                    editorPage.mainItem.info = td0!!
                    editorPage.mAttr.setValue(position,td0)
                }
            }
            2 -> {//version
                DiaUtils.showInputOption("轻站版本ID",editorPage.mAttr.items[position].value){ td0, td1 ->
                    editorPage.mainItem.version = td0!!.toInt()
                    editorPage.mAttr.setValue(position,td0)
                }
            }
            3 -> {//sign
                // The menu is anchored at the horizontal touch position recorded by mAttr and the
                // vertical position of the tapped row view.
                val x = editorPage.mAttr.nDownPositionX
                val y = UView.getY(view)
                val listener = IninMenuCallback(this,position)
                /**
                 * 复制 */
                val listStr = mutableListOf(
                    App.getStringRes(R.string.copy),
                    App.getStringRes(R.string.tipsReMakeSign)
                )
                val itemList = ArrayList<IListItem>()
                for (str in listStr) itemList.add(IListItem(str))
                App.runOnCurrentActivity(
                    RadioMiniAction(itemList, listener, null, 120, x, y)
                )
            }

        }
    }
}
