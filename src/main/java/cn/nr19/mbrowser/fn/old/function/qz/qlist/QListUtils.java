/*
 * Converts between layout codes and "#name" strings, lists the editable fields for each layout,
 * and converts Nex results into OItem lists.
 */
package cn.nr19.mbrowser.fn.old.function.qz.qlist;

import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing QItemType lets NZ, NZS and the codes be used without qualification.
 */
public class QListUtils implements QItemType {





    //传入 #左图右文 这种类型返回对应的常量
    public static int valueOf(String key) {
        // Only one leading "#" is removed. For example, "#左图右文H" becomes "左图右文H", which matches
        // index 1 and returns 9. "#居中单标签" returns 居中标签 (8), and any unmatched name returns Ev (7).
        if(key.startsWith("#")) {
            key = key.substring(1);
        }
        for(int i = 0;i<NZ.length;i++) {
            if(NZ[i].equals(key)) {
                return NZS[i];
            }
        }
        return Ev;
    }

    //传入常量返回 #xxxx
    public static String valueOf(int key) {
        for(int i = 0;i<NZS.length;i++) {
            if(key == NZS[i]) {
                return "#" + NZ[i];
            }
        }
        // Codes outside NZS, such as 小左图右文 or BatchSearchItem, give the empty string.
        return "";
    }


    //获取对应 type item 所需要展示的接口
    public static List<EdListItem> getItemInterface(int type) {
        List<EdListItem> list = new ArrayList<>();
        // Any type not listed here, including Ev and the batch-search codes, gets an empty list.
        switch (type) {
            case QItemType.左图右文:
            case QItemType.左图右文H:
            case QItemType.左文右图:
            case QItemType.上图下文:
            case QItemType.上文下图:
            case QItemType.小左图右文:
            case QItemType.小左文右图:
                // The keys match the OItem `a` names that QListAdapter resolves to view ids.
                list.add(new EdListItem("name","标题",2));
                list.add(new EdListItem("url","地址",3));
                list.add(new EdListItem("img","图片",4));
                list.add(new EdListItem("msg","简介",2));
                // Only 左图右文H adds the author field.
                if(type == QItemType.左图右文H) list.add(new EdListItem("author","作者",3));
                break;
            case QItemType.居中标签:
                list.add(new EdListItem("name","标题",2));
                list.add(new EdListItem("url","地址",3));
                break;
        }
        return list;
    }









    public static List<OItem> toNexResults2OItem(List<NexResultItem> list) {
        // A null input gives null rather than an empty list. Each result's sign and word are
        // passed to OItem in that order.
        if(list == null)return null;
        List<OItem> out = new ArrayList<>();
        for(NexResultItem nexResultItem:list) {
            out.add(new OItem(nexResultItem.sign,nexResultItem.word));
        }
        return out;
    }


}
