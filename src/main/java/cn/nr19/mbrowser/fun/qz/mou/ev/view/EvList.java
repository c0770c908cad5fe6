/*
 * Registry of the three component types, with codes mm=1, tt=2 and tp=3. getViewType maps a tag
 * name to its code, and viewList supplies display names for those types.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view;

import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class EvList {

    public static List<ItemList> viewList;

    public static final int mm = 1;
    public static final int tt = 2;
    public static final int tp = 3;

    /**
     * Returns the msg of the entry whose name equals t, or a fixed fallback text when none
     * matches.
     */
    public static String getViewCnText(String t){
        if (viewList == null) {
            ininViewList();
        }
        for (ItemList l : viewList) {
            if (l.name.equals(t)) {
                return l.msg;
            }
        }
        return "未知组件(不实用于E2！)";
    }

    public static int getViewType(String t){
        // Empty names and unknown names both give -1, which the parser treats as an unknown view.
        if (J.empty(t)) return -1;
        switch (t){
            case "mm":
                return mm;
            case "tt":
                return tt;
            case "tp":
                return tp;
            default:
                return -1;
        }
    }

    public static List<ItemList> getViewList(){
        if (viewList == null) {
            ininViewList();
        }
        return viewList;
    }
    /**
     * Each call replaces the list with new entries; they are ordered mm, tp, tt, not by code.
     */
    public static void ininViewList(){
        viewList = new ArrayList<ItemList>();
        viewList.add(new ItemList(mm, "mm", "面板"));
        viewList.add(new ItemList(tp, "tp", "图片"));
        viewList.add(new ItemList(tt, "tt", "标签"));
    }
}
