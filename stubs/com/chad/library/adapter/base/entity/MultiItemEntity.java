/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library.adapter.base), not served by any
 * registry (only the incompatible 3.x is). Written from the project's callers: a list item that tells
 * BaseMultiItemQuickAdapter which of its registered layouts it uses.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    /** The view type this item is shown with; registered with BaseMultiItemQuickAdapter.addItemType. */
    int getItemType();
}
