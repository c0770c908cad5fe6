/*
 * Long-press handler for a catalog tab. It shows a five-entry menu (manage, rename, move left,
 * move right, delete) at the tab's screen position and hands the chosen index, together with the
 * tab position, to TabMenuItemListener.
 */
package cn.wellalix.frame.vue

import android.view.View
import cn.nr19.mbrowser.widget.slidingtab.OnTabLongClickListener
import cn.wellalix.config.App
import cn.wellalix.utils.RadioMiniAction
import cn.nr19.utils.android.UView
import cn.nr19.mbrowser.R
import java.util.ArrayList

class TabManagerListener(val qmList: VueQmList) : OnTabLongClickListener {
    override fun click(view: View, position: Int) {
        val x = UView.getX(view)
        val y = UView.getY(view)
        val mListener = TabMenuItemListener(this,position)
        // The array order sets the indexes 0 to 4 that TabMenuItemListener switches on.
        val list = arrayOf(App.getStringRes(R.string.manager), App.getStringRes(R.string.rename),App.getStringRes(R.string.toLeft),App.getStringRes(R.string.toRight),App.getStringRes(R.string.delete)).toCollection(ArrayList())
        App.runOnCurrentActivity(RadioMiniAction(list,mListener,null,120,x,y))
    }
}
