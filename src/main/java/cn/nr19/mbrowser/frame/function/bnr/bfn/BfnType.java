/*
 * Integer codes for the skill types and their display names. names() builds a new map on each
 * call, and the lookup helpers read from it.
 */
package cn.nr19.mbrowser.frame.function.bnr.bfn;

import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BfnType {

    /*
    插件选项
     */
    public static final int nrz = 0;
    // 搜索
    public static final int engine = 1;
    // 轻站
    public static final int e2 = 2;
    // 输出文本
    public static final int rnText = 3;

    // 重载技能
    public static final int reload = 101;

    public static Map<Integer,String> names(){
        Map< Integer,String > names = new HashMap<>();
        names.put(nrz,"虫子");
        names.put( engine,"打开搜索" );
        names.put( e2,"打开轻站" );
        names.put( rnText,"输出文本" );

        names.put( reload,"#重载主技能" );

        return names;
    }

    /**
     * Linear search over the names; for example valueOf(101) gives "#重载主技能", and valueOf(5) gives
     * "未知".
     */
    public static String valueOf( int key ){
        final Map<Integer,String> names = names();
        for ( Integer key2 : names.keySet() ) {
            if( key2 == key ) return names.get(key2);
        }
        return "未知";
    }

    /**
     * Items keep the argument order; a key missing from names() gets an item with a null name.
     */
    public static List<IListItem> getIList( int ...keys ){
        List<IListItem> items = new ArrayList<>();
        Map<Integer,String> names = names();
        for (int key : keys) {
            items.add( new IListItem( key,names.get(key) ) );
        }
        return items;
    }
}
