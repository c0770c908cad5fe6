/*
 * Holds one selectable interface slot: a display name, an identifying sign, the candidate
 * EdListItem entries, and the EdListView that shows them. values starts empty, so callers can add
 * entries without a null check.
 */
package cn.nr19.mbrowser.fun.qz.er;

import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;

import java.util.ArrayList;
import java.util.List;

public class QMouViewInterfaceItem {
    //显示名称
    public String name;

    //标识名称
    public String sign;

    //可被选择的接口
    public List<EdListItem> values = new ArrayList<>();

    public QMouViewInterfaceItem() {}

    public QMouViewInterfaceItem(String name, String sign) {
        this.name = name;
        this.sign = sign;
    }

    public EdListView view;
}
