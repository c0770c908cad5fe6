/*
 * Maps a subset of the DataType codes to display names for lookup and filtering. Each call builds
 * a fresh map.
 */
package cn.nr19.mbrowser.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据管理类
 */
public class DataHelper implements DataType {

    /**
     * 获取分类名称
     * @return map 索引 -> 名称
     */
    public static Map<Integer,String> getNames() {
        Map<Integer,String> map = new HashMap<>();

        map.put(0,"所有"); //0
        map.put(2,"网站"); //2
        map.put(5,"轻站"); //5
        map.put(7,"快搜"); //7
        map.put(9,"阅读"); //9

        map.put(8,"视频"); //8
        return map;
    }

    /**
     * 获取分类列表（筛选指定分类）
     * @param types 类型
     * @return 分类对应列表
     */
    public static List<String> getNameList(int... types){
        // Names come out in the map's key order, not the order of the arguments. Codes with no
        // name are skipped, and a code passed twice adds its name twice.
        Map<Integer,String> map = getNames();
        List<String> list = new ArrayList<>();
        for (Integer key : map.keySet()) {

            for (int type:types) {
                // The Integer key is unboxed here, so this is a numeric comparison, not a
                // reference check.
                if( key == type ) {
                    list.add( map.get(key) );
                }
            }
        }
        return list;
    }

    /**
     * int转string  例[0,"所有"]
     * @param type int
     * @return String
     */
    public static String valueOf(int type){
        // Returns null for codes that have no name, such as 1 (record) or 3 (bookmark).
        Map<Integer,String> map = getNames();
        for (Integer key : map.keySet()) {

            if( key == type ) {
                return  map.get(key);
            }
        }
        return null;
    }
}
