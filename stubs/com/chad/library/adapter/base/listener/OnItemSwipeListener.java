/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library.adapter.base), not served by any
 * registry (only the incompatible 3.x is). Written from the project's callers: swipe events reported by
 * BaseItemDraggableAdapter once enableSwipeItem() is on and an ItemDragAndSwipeCallback drives it.
 * Every pos is the item's position in the adapter's data (adapter position less the header count).
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemSwipeListener {

    /** A swipe of the row at pos has started. */
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

    /** The swipe ended (swiped away or released back); pos is the holder's position at that time. */
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * The row was swiped out and its item already removed from the data and the RecyclerView told so;
     * pos is the holder's position after that removal (-1 once the RecyclerView has dropped it).
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);

    /** Called while the swiped row is drawn, with its current offsets. */
    void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);
}
