/*
 * Only onInterceptTouchEvent does any work: it writes each event's rawX and rawY into the
 * QListView's nDownPositionX and nDownPositionY fields, and the other two callbacks are empty.
 */
package app.core.ext.qm.run.qlist

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.extensions.qm.run.qlist.QListView

/**
 * 记录列表按下时的屏幕坐标（长按菜单在此弹出）。每个经过的事件都会覆盖坐标；
 * 返回 false，不拦截手势，滑动与点击仍交给列表。
 */
class QTouchListener(private val listView: QListView) : RecyclerView.OnItemTouchListener {

    /**
     * rawX and rawY are screen coordinates, so they do not depend on where the list sits or on its
     * scroll offset.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        listView.nDownPositionX = e.rawX
        listView.nDownPositionY = e.rawY
        return false
    }

    /**
     * RecyclerView only sends events here after an intercept returns true, which this listener
     * never does.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
