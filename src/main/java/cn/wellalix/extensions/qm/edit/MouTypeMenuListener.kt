/*
 * Runs as a callback with a category index and builds that category's module types. Index 0 gives
 * panels, 1 gives list styles, 2 gives the player and rich text, and 3 gives a custom view. It
 * then shows a single-choice RadioMiniAction menu at the anchor view's position. Choosing an entry
 * reloads editor.mouItem from getItem() and then calls setType with that entry's id and name.
 */
package cn.wellalix.extensions.qm.edit

import android.view.View

import cn.wellalix.config.App
import cn.wellalix.utils.RadioMiniAction
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.wellalix.exten.qm.edit.QmEditorMouView

class MouTypeMenuListener(
    private val editor: QmEditorMouView,
    private val anchor: View,
) :(Int)->Unit{

    override fun invoke(pos: Int) {
        // The list stays null for any index other than 0 to 3, so no menu is shown for those.
        var moduLists: List<IListItem>? = null
        when ( pos){
            0->{
                moduLists = ArrayList()
                // The first IListItem argument is the id handed to setType when that entry is
                // picked.
                moduLists.add(IListItem(8,"TAB面板","多标签方式展示多个模块"))
                moduLists.add(IListItem(23,"垂直面板","将多个模块一页垂直展示"))
            }
            1->{
                moduLists = ArrayList()
                moduLists.add(IListItem(1,"普通列表","筛选和分页条可选择使用"))
                moduLists.add(IListItem(2,"流标签","文本标签瀑布流"))
                moduLists.add(IListItem(5,"标签集","将列表以块状展示"))
                moduLists.add(IListItem(24,"标签集2","多个流标签"))
                // This entry has an empty description, unlike the others.
                moduLists.add(IListItem(33,"幻灯片","",))
            }
            2->{
                moduLists = ArrayList()
                moduLists.add(IListItem(22,"播放器","视频播放器，固定样式"))
                moduLists.add(IListItem(32,"H5富文本","HTML富文本，利用HTML代码实现自定义页面"))
            }
            3->{
                moduLists = ArrayList()
                moduLists.add(IListItem(19,"Ev","自定义视图"))
            }
        }
        // For example, pos 4 matches no branch, so the method returns here.
        if ( moduLists == null)return
        val x = UView.getX(anchor)
        val y = UView.getY(anchor)
        // The menu opens at the anchor's coordinates; the picked entry's id and name go to
        // setType.
        App.withActivity(RadioMiniAction(moduLists,{ pos2 ->
            editor.mouItem = editor.getItem()
            // This runs after mouItem has been reassigned from getItem() inside the same callback.
            editor.setType(
                moduLists[pos2].id,
                moduLists[pos2].name ?: ""
            )
        },null, 120,x,y))
    }
}
