/*
 * Converts between QItemType layout codes and their "#name" labels, lists the editable fields for
 * a layout code, and turns NexResultItem results into OItem key/value pairs.
 */
package cn.nr19.mbrowser.fun.qz.qlist;

import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.or.list.ed.EdListItem;

import java.util.ArrayList;
import java.util.List;

public class QListUtils implements QItemType {

    /**
     * 根据名称获取类型的code
     * @param name #标题
     * @return type
     */
    public static int valueOf(String name){
        // Example: "#上图下文" loses its "#", matches index 4 of NZ and returns NZS[4] = 5. Any
        // unmatched name returns Ev (7).
        int code = Ev;

        if (name.startsWith("#"))
            name = name.substring(1);

        ab:
        for (int i = 0; i < NZ.length; i++) {
            if ( NZ[i].equals( name ) ){
                code = NZS[i];
                break ab;
            }
        }

        return code;
    }

    public static String valueOf(int code){
        // The reverse lookup adds the "#" back, e.g. 3 gives "#左文右图". Codes outside NZS, including
        // Ev and 0, give "".
        String name = "";

        ab:
        for (int i = 0; i < NZS.length; i++) {
            if (code == ( NZS[i] ) ){
                name = "#" + NZ[i];
                break ab;
            }
        }

        return name;
    }

    public static List<EdListItem> getItemInterface(int code){
        List<EdListItem> list = new ArrayList<>();
        // All six layout codes share the same four fields; any other code returns an empty list.
        switch (code){
            case 左图右文:
            case 小左图右文:
            case 左文右图:
            case 小左文右图:
            case 上图下文:
            case 上文下图:{
                list.add(new EdListItem("name","标题",2));
                list.add(new EdListItem("url","地址",3));
                list.add(new EdListItem("img","图片",4));
                list.add(new EdListItem("msg","简介",2));
                break;
            }
        }

        return list;
    }

    public static List<OItem> toNexResults2OItem(List<NexResultItem> list){
        // A null list gives null. Each result's sign becomes the key and its word becomes the
        // value.
        if (list == null) return null;
        List<OItem> list2 = new ArrayList<>();
        for (NexResultItem item : list){
            list2.add(new OItem(item.sign,item.word));
        }
        return list2;
    }

}
