/*
 * Copies values by sign from updateList into the matching items of oldList, in place, and returns
 * that same list. When several updates match, the last one wins; unmatched items keep their value.
 */
package cn.nr19.u.view_list.list_ed;

import java.util.List;

public class EdListUtils {


    // 按 sign 把 updateList 中的值写入 oldList
    public static List<EdListItem> update(List<EdListItem> oldList, List<EdListItem> updateList) {
        for(EdListItem old : oldList) {
            for(EdListItem os : updateList) {
                if(old.sign.equals(os.sign)) {
                    old.value = os.value;
                }
            }
        }
        return oldList;
    }

}
