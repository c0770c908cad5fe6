package lib.common.core.view.list.adapter

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.nr19.u.view.list.f.FListView

/**
 * Keeps the list's last touch position (raw screen coordinates) in nDownPositionX/Y, which the
 * list reads to place its popup menus. It never takes the gesture, so touches still reach the rows.
 */
class DItemListener(private val listView: FListView) : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        listView.nDownPositionX = e.rawX
        listView.nDownPositionY = e.rawY
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
