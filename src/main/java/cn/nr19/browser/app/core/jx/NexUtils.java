/*
 * Helpers over parse results. One reads a value by its sign, and the other two copy OItem entries
 * into NexItem lists, either keeping or excluding the entries whose a field equals one of the
 * given signs.
 */
package cn.nr19.browser.app.core.jx;

import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class NexUtils {

    /**
     * Returns the word of the first result whose sign matches, or null when the list is null or
     * nothing matches.
     */
    public static String getValue(List<NexResultItem> results,String sign) {
        if ( results == null ) return null;
        for ( NexResultItem rs:results) if ( rs.sign.equals(sign) ) return rs.word;
        return null;
    }

    //对比所有包含
    public static List<NexItem> pOItem(List<OItem> items, String... signs) {
        List<NexItem> list = new ArrayList<>();
        //未指定
        if ( signs == null || signs.length == 0 ) {
            for (OItem ores : items ) list.add(new NexItem(ores.a, ores.v));
            return list;
        }
        //仅获取指定
        for (OItem ores : items ) {
            // The break adds each item at most once and keeps the item order, unlike
            // JxUtils.parser, which follows filter order.
            for (String sign : signs) {
                if (ores.a.equals(sign)) {
                    list.add(new NexItem(ores.a, ores.v));
                    break;
                }
            }
        }
        return list;
    }

    //只跳过 ores.a 与 signs 中某项相同的
    public static List<NexItem> pOItemEx(List<OItem> items, String... signs) {
        // With no signs this delegates to pOItem and copies every item, including ones the loop
        // below would drop because J.empty(ores.a) holds. Signs for which J.empty holds are
        // ignored.
        if ( signs == null || signs.length == 0 ) return pOItem(items);
        List<NexItem> list = new ArrayList<>();
        for (OItem ores : items) {
            if (J.empty(ores.a)) continue;
            boolean is = false;
            for (String sign : signs) {
                if (J.empty(sign)) continue;
                if (ores.a.equals(sign)){
                    is = true;
                    break;
                }
            }
            if ( !is ) list.add(new NexItem(ores.a,ores.v));
        }
        return list;
    }
}
