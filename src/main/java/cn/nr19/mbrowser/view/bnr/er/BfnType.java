/*
 * Defines four int codes for rule kinds, with Chinese display names, a name lookup that falls back
 * to "未知", and a helper that turns chosen codes into list items.
 */
package cn.nr19.mbrowser.view.bnr.er;

import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BfnType {
    /**
     * 虫子
     */
    public static final int nrz    = 0;
    /**
     * 打开搜索
     */
    public static final int engine = 1;
    /**
     * 打开轻站
     */
    public static final int e2     = 2;
    /**
     * 输出文本
     */
    public static final int text   = 3;

    /**
     * A new map is built on every call, with keys that match the constants 0 to 3.
     */
    public static Map<Integer,String> names(){
        Map<Integer,String> mps = new HashMap<>();
        mps.put(0,"虫子");
        mps.put(1,"打开搜索");
        mps.put(2,"打开轻站");
        mps.put(3,"输出文本");
        return mps;
    }

    public static String valueOf(int id){
        Map<Integer,String> map = names();
        for (Integer in:map.keySet()){
            // Comparing Integer with int unboxes, so this is a value comparison and not an
            // identity one.
            if (in == id){
                return map.get(in);
            }
        }
        return "未知";
    }

    public static List<IListItem> getIList(int... is){
        List<IListItem> list = new ArrayList<>();
        Map<Integer,String> map = names();
        for (int i: is){
            // A code outside 0 to 3 gives an item with a null name, and items follow argument
            // order, repeating any duplicates.
            list.add(new IListItem(i,map.get(i)));
        }
        return list;
    }

}
