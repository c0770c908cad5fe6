/*
 * Records where each touch lands on a RecyclerView. On every intercepted event it copies the raw
 * screen coordinates into the owning ListRecyclerView, so the recycler's down position always
 * holds the latest event seen.
 */
package list.adapter;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public final class DownPositionListener implements RecyclerView.OnItemTouchListener {

    public final ListRecyclerView recycler;

    public DownPositionListener(ListRecyclerView recycler){
        this.recycler = recycler;
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent event) {
        recycler.setNDownPositionX(event.getRawX());
        recycler.setNDownPositionY(event.getRawY());
        // Returning false never takes over the gesture, so scrolling and item clicks carry on as
        // usual.
        return false;
    }

    @Override
    public void onTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
