/*
 * Holds one named interface list for a module editor: its display name, the sign used as its key,
 * the EdListView that shows it, and the EdListItem values it lists, which start empty.
 */
package cn.nr19.mbrowser.fn.qm.edit;

import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import java.util.ArrayList;
import java.util.List;

//模块视图接口项目
public class QMouViewInterfaceItem {

    //列表名字
    public String name;
    //列表标识
    public String sign;

    public EdListView view;

    public List<EdListItem> values = new ArrayList<>();

    public QMouViewInterfaceItem() {
    }

    public QMouViewInterfaceItem(String name, String sign) {
        this.name = name;
        this.sign = sign;
    }
}
