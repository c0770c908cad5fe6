/*
 * Plain data holder pairing a name and a sign with an EdListView reference and a list of
 * EdListItem values; the list is created with each instance, so it is never null after
 * construction.
 */
package cn.wellalix.extensions.qm.edit;

import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import java.util.ArrayList;
import java.util.List;

public class QmouEditItem {
    public String name;
    public String sign;

    public EdListView view;
    public List<EdListItem> values = new ArrayList<>();

    public QmouEditItem() {
    }

    public QmouEditItem(String name, String sign) {
        this.name = name;
        this.sign = sign;
    }
}
