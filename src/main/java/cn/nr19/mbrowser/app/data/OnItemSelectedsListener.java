/*
 * Callback that receives every item checked in a DatasSelector when the user completes.
 */
package cn.nr19.mbrowser.app.data;

import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.List;

public interface OnItemSelectedsListener {
    void end(List<ItemList> list);
}
