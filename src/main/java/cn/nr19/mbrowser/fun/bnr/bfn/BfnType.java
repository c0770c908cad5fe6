/*
 * Integer codes for function types and their display names, used for lookups and for building pick
 * lists. names() builds a new map on each call.
 */
package cn.nr19.mbrowser.fun.bnr.bfn;

import cn.nr19.mbrowser.or.list.i.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BfnType {

    public static final int nrz = 0;
    public static final int engine = 1;
    public static final int e2 = 2;
    public static final int rnText = 3;
    public static final int reload = 101;

    public static Map<Integer, String > names() {
        Map<Integer, String > nNames = new HashMap<>();
        nNames.put(nrz, "虫子");
        nNames.put(engine, "打开搜索");
        nNames.put(e2, "打开轻站");
        nNames.put(rnText, "输出文本");
        nNames.put(reload, "#重载主技能");
        return nNames;
    }

    /**
     * This is a linear scan over the keys. For example, valueOf(101) gives "#重载主技能", while
     * valueOf(7) matches no key and gives "未知".
     */
    public static String valueOf(int type) {
        Map<Integer, String > nMaps = names();
        for (Integer i:nMaps.keySet()) {
            if ( i == type) {
                return nMaps.get(i);
            }
        }
        return "未知";
    }

    /**
     * Items keep the argument order, and a code with no name gets a null label.
     */
    public static List<ItemList> getIList(int ... i) {
        List<ItemList>  items = new ArrayList<>();
        Map<Integer, String > nMaps = names();
        for (int nN : i) {
            items.add(new ItemList(nN,nMaps.get(nN)));
        }
        return items;
    }
}
