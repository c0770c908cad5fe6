/*
 * Click callback that starts a manual drag of the holder through the list's drag helper.
 */
package cn.nr19.u.view.list.i

import androidx.recyclerview.widget.RecyclerView

//开始拖拽
internal class TouchStartAction(private val view:IListView):(RecyclerView.ViewHolder)-> Unit{

    override fun invoke(v: RecyclerView.ViewHolder) {
        view.clickItemTouchHelper!!.startDrag(v)
    }
}
