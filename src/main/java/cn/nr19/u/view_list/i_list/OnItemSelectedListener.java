/*
 * Callback receiving a chosen ItemList and its row index.
 */
package cn.nr19.u.view_list.i_list;

public interface OnItemSelectedListener {
    public void onClick(ItemList itemList, int row);
}
