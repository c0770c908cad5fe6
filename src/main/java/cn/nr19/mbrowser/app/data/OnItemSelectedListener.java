/*
 * Callback that receives the single ItemList a DataSelector user confirmed, together with its list
 * position.
 */
package cn.nr19.mbrowser.app.data;

import cn.nr19.mbrowser.or.list.i.ItemList;

public interface OnItemSelectedListener {

    void onClick(ItemList item, int index);
}
