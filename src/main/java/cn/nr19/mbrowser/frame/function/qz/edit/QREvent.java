/*
 * Callbacks from the editor page to look up a variable by sign, list all variables, list module
 * choices by type, and signal that modules changed.
 */
package cn.nr19.mbrowser.frame.function.qz.edit;

import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import java.util.List;

public interface QREvent {
    QVItem getVar(String sign);
    List<ItemList> getVars();
    List<IListItem> getMouList(int...sType);
    // 模块发生了变化
    void onMouChange();
}
