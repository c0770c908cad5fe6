/*
 * Carries a list of EdListItem entries, created empty so callers can add to it straight away, plus
 * a NetItem that may stay null.
 */
package cn.nr19.mbrowser.fn.old.function.elweb;

import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;
import java.util.List;

public class ElWebItem {

    public List<EdListItem> items;
    public NetItem net ;

    public ElWebItem() {
        items = new ArrayList<>() ;
    }
}
