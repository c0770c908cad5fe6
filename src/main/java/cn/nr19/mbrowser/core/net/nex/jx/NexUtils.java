/*
 * Looks up values in parsed result lists and converts key-value OItem lists into NexItem lists,
 * either keeping only listed keys or dropping listed keys. Each created NexItem takes the OItem's
 * a as sign and v as rule.
 */
package cn.nr19.mbrowser.core.net.nex.jx;

import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class NexUtils {

    /**
     * Returns the word of the first entry whose sign matches, compared through J.eq; null when the
     * list is null or nothing matches.
     */
    public static String getValue(List<NexResultItem> list, String sign) {
        if (list == null) return null;
        for (NexResultItem ite: list) {
            if (J.eq(sign,ite.sign)) {
                return ite.word;
            }
        }
        return null;
    }

    /**
     * OItem 换 NexItem
     */
    public static List<NexItem> pOItem(List<OItem> src, String... def) {
        List<NexItem> list = new ArrayList<>();
        // With no keys given, every item is converted; otherwise an item is kept once its key
        // matches any entry of def, and the break stops a key repeated in def from adding the item
        // twice.
        if (def == null || def.length == 0) {
            for (OItem t: src) {
                list.add(new NexItem(t.a, t.v));
            }
        } else {
            for (OItem item : src) {
                for (String t : def) {
                    if (item.a.equals(t)) {
                        list.add(new NexItem(item.a, item.v));
                        break;
                    }
                }
            }
        }
        return list;
    }

    /***
     * OItem 换 NexItem，排除键为空或在 init 中列出的项
     * @param init 需排除的键
     */
    public static List<NexItem> pOItemEx(List<OItem> src, String... init){
        // No exclusions means plain conversion through pOItem, which keeps items with empty keys
        // as well; empty entries in init never match anything.
        if (init == null || init.length == 0) {
            return pOItem(src);
        }
        List<NexItem> list = new ArrayList<>();
        label:
        for (OItem t: src) {
            if (J.empty(t.a)) continue label;

            boolean isInit = false;
            eq:
            for (String str: init) {
                if (J.empty(str)) continue eq;
                if (t.a.equals(str)) {
                    isInit = true;
                    break eq;
                }
            }
            if (!isInit) {
                list.add(new NexItem(t.a, t.v));
            }

        }
        return list;
    }

}
