// Plain stand-in for the Eon script engine, absent from the tree: the filter bar above a script list: a vertical
// stack of tab rows. touchListener keeps a row's horizontal drags from reaching the pages around it.
package core.eon.engine.lang.ui.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import cn.nr19.u.view.list.i.YListView

@SuppressLint("ViewConstructor")
class ScreenTabs(context: Context) : LinearLayout(context) {

    val tabs = ArrayList<YListView>()

    @SuppressLint("ClickableViewAccessibility")
    val touchListener = View.OnTouchListener { v, e ->
        when (e.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent?.requestDisallowInterceptTouchEvent(true)
            else -> v.parent?.requestDisallowInterceptTouchEvent(false)
        }
        false
    }

    init {
        orientation = VERTICAL
    }
}
