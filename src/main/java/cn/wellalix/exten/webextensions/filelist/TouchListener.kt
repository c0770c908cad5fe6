/*
 * Records the raw screen coordinates of each touch event given to the intercept check in the
 * view's nDownX and nDownY. It returns false, so scrolling and item clicks go on as usual.
 */
package cn.wellalix.exten.webextensions.filelist

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class TouchListener(private val view: ExtensionsFileListView): RecyclerView.OnItemTouchListener{
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        view.nDownX = e.rawX
        view.nDownY = e.rawY
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

}
