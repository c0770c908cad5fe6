/*
 * One named, signed input parameter group in the module editor, pairing its editable rows with the
 * EdListView that shows them.
 */
package cn.nr19.mbrowser.frame.function.qz.edit;

import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import java.util.ArrayList;
import java.util.List;

public class QMouViewInterfaceItem {
    public String name;
    /**
     * values starts empty so rows can be added without a null check, while view stays null until
     * assigned.
     */
    public List<EdListItem> values = new ArrayList<>();
    public EdListView view;
    public String sign;

    public QMouViewInterfaceItem(){
    }

    public QMouViewInterfaceItem(String name,String sign){
        this.name = name;
        this.sign = sign;
    }

}
