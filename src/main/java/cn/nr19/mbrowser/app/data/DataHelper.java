/*
 * Maps DataType codes to display labels, so that a single code or a set of codes can be turned
 * into user-facing names.
 */
package cn.nr19.mbrowser.app.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 数据辅助工具
public class DataHelper implements DataType{

    /*

       获取名称列表

    */
    public static Map<Integer,String> getNames(){
        // A new map is built on every call, and only six codes get labels, so record, history and
        // engine, for example, have none.
        Map<Integer,String> names = new HashMap<>();
        names.put(0, "所有");
        names.put(website, "网站");
        names.put(qz,"轻站");
        names.put(msou, "快搜");
        names.put(read, "阅读");
        names.put(video, "视频");
        return names;
    }

    /*

       通过类型获取名称列表

    */
    public static List<String> getNameList(int... types){
        Map<Integer,String> names = getNames();
        List<String> strings = new ArrayList<>();
        // The loop walks the map's keys, not the arguments. The result therefore follows map
        // order, skips codes that have no label, and repeats a label if its code is passed twice.
        for (Integer i:
                names.keySet()) {
            for (int i1: types) {
                if (i == i1){
                    strings.add(names.get(i));
                }
            }
        }
        return strings;
    }

    /*

       值的名称

    */
    public static String valueOf(int type1){
        // Returns null for any code without a label, e.g. valueOf(6).
        Map<Integer,String> names = getNames();
        for (Integer i:
                names.keySet()) {
            if (i == type1){
                return names.get(i);
            }
        }
        return null;
    }


}
