/*
 * Static helpers over lists of OItem entries. Two lookups find the first entry whose a equals a
 * given name, and a filter drops entries by key. Three converters copy sign together with word or
 * value from other list item types into new OItem pairs. Every method scans its input in order and
 * builds any result as a new list, leaving the input list unchanged.
 */
package cn.nr19.mbrowser.fun.qz.core.item;

import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.or.list.d.DListItem;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class OItemUtils {
    public static String getValue(List<OItem> items,String name){
        // Returns null when the list is null or J.empty accepts the name, and skips entries whose
        // a is null; the first match wins, so with two entries named x the earlier one's v is
        // returned.
        if(items == null || J.empty(name) ) return null;
        for (OItem item:items){
            if (item.a != null && item.a.equals(name)){
                return item.v;
            }
        }
        return null;
    }

    public static OItem get(List<OItem> items,String name){
        // Unlike getValue there are no null checks here: a null list or an entry whose a is null
        // throws NullPointerException, while a null name matches nothing and yields null.
        for (OItem item:items){
            if (item.a.equals(name)){
                return item;
            }
        }
        return null;
    }

    /**
     * Keeps, in original order, each item whose a equals none of the keys; items x, y, z with key
     * y give x, z, and with no keys at all every item is kept.
     */
    public static List<OItem> exGet(List<OItem> items,String... key){
        List<OItem> oList = new ArrayList<>();
        for (OItem item:items){
            boolean sw = false;
            // Stops comparing once one key matches, since a single match is enough to drop the
            // item.
            for (String k:key){
                if (item.a.equals(k)){
                    sw = true;
                    break;
                }
            }
            if ( !sw ) {
                oList.add(item);
            }
        }
        return oList;
    }

    /**
     * Maps each result's sign to a and word to v in the same order; pDItem and pEDItem do the same
     * with sign and value.
     */
    public static List<OItem> pNexResultItem(List<NexResultItem> rs){
        List<OItem> items = new ArrayList<>();
        for (NexResultItem r:rs){
            items.add(new OItem(r.sign,r.word));
        }
        return items;
    }

    public static List<OItem> pDItem(List<DListItem> rs){
        List<OItem> items = new ArrayList<>();
        for (DListItem r:rs){
            items.add(new OItem(r.sign,r.value));
        }
        return items;
    }

    public static List<OItem> pEDItem(List<EdListItem> rs){
        List<OItem> items = new ArrayList<>();
        for (EdListItem r:rs){
            items.add(new OItem(r.sign,r.value));
        }
        return items;
    }
}
