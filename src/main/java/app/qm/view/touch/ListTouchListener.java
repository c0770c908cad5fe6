/*
 * Item-touch listener that copies the raw screen position of every intercepted event onto the list
 * view, not only presses, so the stored values follow the latest event seen.
 */
package app.qm.view.touch;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import cn.wellalix.exten.qm.run.qlist.QListView;

import org.jetbrains.annotations.NotNull;

// 记录列表按下时的屏幕坐标
public final class ListTouchListener implements RecyclerView.OnItemTouchListener {

    public final QListView listView;

    public ListTouchListener(QListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {
        listView.setNDownPositionX(e.getRawX());
        listView.setNDownPositionY(e.getRawY());
        // Returning false leaves the gesture to the RecyclerView, so scrolling and item clicks
        // keep working.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {
    }
}
