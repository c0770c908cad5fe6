/*
 * Click handler that pops up a six-entry create menu at the clicked view's screen position. The
 * chosen index goes to a CreateMenuItemListener, which reaches the shared VueQmList through this
 * object's qmList.
 */
package cn.wellalix.frame.vue

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.RadioMiniAction
import cn.nr19.utils.android.UView
import cn.nr19.mbrowser.R
import java.util.ArrayList

class CreateMenuClickListener(val qmList: VueQmList): View.OnClickListener {
    override fun onClick(it: View) {
        val x = UView.getX(it)
        val y = UView.getY(it)
        val listener = CreateMenuItemListener(this)
        val list = ArrayList<String>()
        val n1 = App.getStringRes(R.string.qm_create)
        val n2 = App.getStringRes(R.string.addsort)
        val n3 = App.getStringRes(R.string.put_kouling)
        val n4 = App.getStringRes(R.string.put_file)
        val n5 = App.getStringRes(R.string.获取扩展)
        val n6 = App.getStringRes(R.string.name_help)
        // The order of these adds sets the indexes 0 to 5 that CreateMenuItemListener switches on,
        // so reordering them changes which action each entry runs.
        list.add(n1)
        list.add(n2)
        list.add(n3)
        list.add(n4)
        list.add(n5)
        list.add(n6)
        // The menu is anchored at the coordinates read from the clicked view.
        App.runOnCurrentActivity(RadioMiniAction(list,listener,null,120,x,y))
    }
}
