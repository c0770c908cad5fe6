/*
 * Shows a small single-choice menu of module types for the category at the clicked position,
 * placed at the view's screen coordinates, and applies the picked type to mouView.
 */
package cn.wellalix.exten.qm.edit

import android.view.View
import cn.wellalix.utils.DiaUtils
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem

class QmEditorMouViewOnClick(val mouView: QmEditorMouView, val view: View):(Int) ->Unit{
    override fun invoke(pos:Int) {
        val items = ArrayList<IListItem>()
        // Positions 0 to 3 each fill a different group of types; any other position returns
        // without showing a menu.
        when(pos){
            0 -> {
                items.add(IListItem(8,"TAB面板","多标签方式展示多个模块"))
                items.add(IListItem(23,"垂直面板","将多个模块一页垂直展示"))
                items.add(IListItem(35,"垂直TAB面板","多标签方式展示多个模块"))
                items.add(IListItem(34,"搜索面板",""))
            }
            1 -> {
                items.add(IListItem(1,"普通列表","筛选和分页条可选择使用"))

                items.add(IListItem(2,"流标签","文本标签瀑布流"))
                items.add(IListItem(5,"标签集","将列表以块状展示"))
                items.add(IListItem(24,"标签集2","多个流标签"))
                items.add(IListItem(33,"幻灯片",""))
            }
            2 -> {
                items.add(IListItem(22,"播放器","视频播放器，固定样式"))
                items.add(IListItem(32,"H5富文本","HTML富文本，利用HTML代码实现自定义页面"))
                items.add(IListItem(7,"文本框"))
            }
            3 -> {
                items.add(IListItem(19,"Ev","自定义视图"))
            }
            else -> return
        }
        // The callback gets an index into items, so that entry's numeric id and name go to
        // setType, with a null name passed as empty.
        DiaUtils.redio_mini(items,{
            mouView.setType(items[it].id, items[it].name ?: "")
        },x = UView.getX(view), y = UView.getY(view))
    }
}
