/*
 * Handles taps on the interface list by offering the keys of mainItem.mou as choices in a small
 * option menu at the touch point. The chosen key goes to mainItem.home for row 0 or
 * mainItem.search for row 1, and also into the tapped row, which is then refreshed. If mou is null
 * or has no keys, the row is cleared and a message is shown instead of a menu.
 */
package cn.wellalix.page.qm

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QmEditorInterfaceClickListener(private val editorPage: QmEditorPage) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        val strList = mutableListOf<String>()
        val mousType = intArrayOf()
        val mou = editorPage.mainItem.mou
        if (mou != null){
            if (mousType.isEmpty()){
                strList.addAll(mou.keys)
            }else for (signAndName in mou.keys){
                for (type in mousType){
                    if (mou[signAndName] == type){
                        strList.add(signAndName)
                    }
                }
            }
        }
        if (strList.isEmpty()){
            editorPage.mInterface.setValue(position,"")
            editorPage.mInterface.refreshItem(position)
            DiaUtils.showMessage("请先定义模块")
            return
        }
        // Inserting the clearing entry at index 0 shifts every key down by one. The listener
        // therefore maps index 0 to an empty string and any other index straight into strList.
        strList.add(0,App.getStringRes(R.string.置空数据))

        val x = editorPage.mInterface.nDownPositionX
        val y = UView.getY(view)
        val listener: (index:Int) -> Unit = { index ->
            var item = strList[index]
            if (index == 0) item = ""
            when(position){
                0 -> editorPage.mainItem.home = item
                1 -> editorPage.mainItem.search = item
            }
            editorPage.mInterface.setValue(position,item)
            editorPage.mInterface.refreshItem(position)
        }

        val itemList = ArrayList<IListItem>()
        for (str in strList) itemList.add(IListItem(str))
        App.runOnCurrentActivity(
            RadioMiniAction(itemList, listener, null, 120, x, y)
        )
    }
}
