/*
 * Callback that receives the items checked in the multi-select dialog, in list order.
 */
package cn.nr19.mbrowser.core.data.widget;

import cn.nr19.u.view_list.i.IListItem;

import java.util.List;

public interface OnItemSelectedsListener {
    void end(List<IListItem> list);
}
