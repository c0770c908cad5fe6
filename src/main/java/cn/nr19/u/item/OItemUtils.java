/*
 * Static helpers for lists of OItem pairs keyed by a: lookup, filtering out keys, upsert, and
 * conversion to and from EdListItem (sign/value) and NexResultItem (sign/word). Keys are compared
 * by exact string equality, and lookups return the first match.
 */
package cn.nr19.u.item;

import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;
import java.util.List;

public class OItemUtils {
    
    /**
     * A null list or empty key yields null; items with a null key are skipped. Null is also
     * returned when the matching item's v is null, so a missing key and a null value look the
     * same.
     */
    public static String getValue(List<OItem> items,String key) {
        if (items == null || J.empty(key)) return null;
        for (OItem oItem:items
             ) {
            if ( oItem.a != null && oItem.a.equals(key)) {
                return oItem.v;
            }
        }
        return null;
    }
    //获得一个元素，通过键
    public static OItem get(List<OItem> items,String key) {
        // Unlike getValue, nothing is null-checked here: items and every key a must be non-null.
        for (OItem oItem:items
             ) {
            if ( oItem.a.equals(key)) return oItem;
        }
        return null;
    }

    /**
     * Builds a new list without the pairs whose a equals any given key; passing no keys keeps
     * every pair, and the input list is left unchanged.
     */
    public static List<OItem> exGet(List<OItem> items,String... key) {
        List<OItem> oItems = new ArrayList<>();
        for (OItem oItem: items
             ) {
            boolean isNoAdd = false;
            for (String s: key) {
                if (oItem.a.equals(s)) {
                    isNoAdd = true;
                    break;
                }
            }
            if (!isNoAdd) oItems.add(oItem);
        }
        return oItems;
    }

    //将EdListItem 列表，转成 OItem列表
    public static List<OItem> pEDItem(List<EdListItem> src) {
        List<OItem> items = new ArrayList<>();
        if (src == null) return items;
        for (EdListItem item: src
             ) {
            items.add(new OItem(item.sign,item.value));
        }
        return items;
    }

    //根据OItem 列表，填充ED列表
    public static List<EdListItem> tOitem2EdItem(List<EdListItem> src, List<OItem> oItems) {
        // Changes src in place and returns it. Each src item takes the v of every OItem whose a
        // equals its sign, so with duplicate keys the last match wins.
        for (EdListItem src_item: src
                ) {
            for (OItem oItem: oItems
                 ) {
                if (src_item.sign.equals(oItem.a)) {
                    src_item.value = oItem.v;
                }
            }
        }
        return src;
    }


    /**
     * Updates v on the first item whose key matches by J.eq, otherwise appends. A null src is
     * replaced by a new list, so callers must use the returned list.
     */
    public static List<OItem> putItem(List<OItem> src,OItem newItem) {
        if (src == null) src = new ArrayList<>();
        for (OItem item: src
             ) {
            if (J.eq(item.a,newItem.a)) {
                item.v = newItem.v;
                return src;
            }
        }
        src.add(newItem);
        return src;
    }

    public static List<OItem> pNexResultItem(List<NexResultItem> items) {
        // Null input gives null, whereas pEDItem returns an empty list.
        if (items == null) return null;
        List<OItem> oItems = new ArrayList<>();
        for (NexResultItem item: items
             ) {
            oItems.add(new OItem(item.sign,item.word));
        }
        return oItems;
    }

}
