/*
 * Helpers for EdListItem lists: updata copies values into rows with a matching sign, and tDList
 * converts DListItem rows into EdListItem rows with an in category.
 */
package cn.nr19.mbrowser.or.list.ed;

import cn.nr19.mbrowser.or.list.d.DListItem;

import java.util.ArrayList;
import java.util.List;

public class EdListUtils {

    /**
     * 将新的 list 中的value 赋值到 old list 中
     * @param old
     * @param newlist
     * @return
     */
    public static List<EdListItem> updata(List<EdListItem> old, List<EdListItem> newlist){
        // Every old item needs a non-null sign; if several new items share a sign, the last one's
        // value wins.
        for(EdListItem o : old){
            for(EdListItem n : newlist){
                if(o.sign.equals(n.sign)){
                    o.value = n.value;
                }
            }
        }
        // Returns the same list, changed in place.
        return old;
    }

    public static List<EdListItem> tDList(List<DListItem> list){
        List<EdListItem> nlist = new ArrayList<>();
        for (DListItem item : list){
            EdListItem item2 = new EdListItem();

            item2.sign = item.sign;
            item2.name = item.name;
            item2.value = item.value;
            item2.type = item.type;

            // Category by sign: e.g. "msg" gives 2, "img" 4, "play_url" 3, "play_sort" 5, and any
            // other sign keeps 0.
            String[] text = {"name", "msg", "msg2", "play_sort_name", "play_name"};
            for (String t : text) if (t.equals(item.sign)) {item2.in = 2;break;}

            // sign must be non-null here.
            if (item.sign.equals("img")) {
                item2.in = 4;
            } else {
                String[] url = {"url", "play_url"};
                for (String t : url) if (t.equals(item.sign)) {item2.in = 3;break;}

                String[] list2 = {"list", "play_sort"};
                for (String t : list2) if (t.equals(item.sign)) {item2.in = 5;break;}
            }
            nlist.add(item2);
        }
        return nlist;
    }
}
