/*
 * Callbacks a module editor uses to fetch module choices by type and to hand over its output,
 * input and attribute views.
 */
package cn.nr19.mbrowser.frame.function.qz.edit;

import android.view.View;

import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import java.util.List;

public interface QMREvent {
    List<IListItem> getMouList(int...sType);
    // 设置输出
    void setOrs(View...views);
    // 设置输入
    void setIns(QMouViewInterfaceItem...views);
    void setAttr(View view);
    void hideHost(boolean h);
}
