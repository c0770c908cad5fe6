/*
 * Callback receiving an IListItem together with its position.
 */
package cn.nr19.u.view_list.i;

public interface OnItemSelectedListener {
    void onClick(IListItem item, int pos);
}
