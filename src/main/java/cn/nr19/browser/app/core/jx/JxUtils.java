/*
 * Converts list entries into NexItem lists by copying fields one to one.
 */
package cn.nr19.browser.app.core.jx;

import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.or.list.d.DListItem;

import java.util.ArrayList;
import java.util.List;

public class JxUtils {

    /**
     * Maps name to name, sign to sign and value to rule, and leaves leaf null.
     */
    public static List<NexItem> dlist2JxItem(List<DListItem> items) {
        List<NexItem> list = new ArrayList<>();
        for ( DListItem item : items ) {
            NexItem nxItem = new NexItem();
            nxItem.name = item.name;
            nxItem.sign  = item.sign;
            nxItem.rule  = item.value;
            list.add(nxItem);
        }
        return list;
    }

    /**
     * With no filter every item is copied. Otherwise the output follows filter order, and a filter
     * string given twice adds its matches twice.
     */
    public static List<NexItem> parser(List<OItem> ores,String... filter) {
        List<NexItem> nexs = new ArrayList<>();
        if ( filter == null || filter.length == 0 ) {
            for ( OItem rs : ores ) nexs.add(new NexItem(rs.a,rs.v));
            return nexs;
        }
        for ( String pt : filter) for ( OItem rs : ores ) if ( rs.a.equals(pt)) nexs.add(new NexItem(rs.a,rs.v));
        return nexs;
    }
}
