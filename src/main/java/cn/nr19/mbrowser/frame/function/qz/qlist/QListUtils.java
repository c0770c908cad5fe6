/*
 * Converts layout names to type codes and back. It also lists the editable fields each layout type
 * needs, and turns result entries into key/value items.
 */
package cn.nr19.mbrowser.frame.function.qz.qlist;

import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;
import java.util.List;

public class QListUtils implements QItemType {

    public static int valueOf(String sabc){
        // sabc must not be empty, because substring(0,1) throws on an empty string. A leading "#"
        // is dropped, so "#上图下文" gives 5. Any unknown name gives Ev.
        if(sabc.substring(0,1).equals("#")) {
            sabc = sabc.substring(1);
        }
        for (int i = 0; i < NZ.length; i++) {
            if(NZ[i].equals(sabc)) return NZS[i];
        }
        return Ev;
    }

    /**
     * Reverse lookup that adds the "#" prefix: 5 gives "#上图下文". Ev and the batch-search codes are
     * not in NZS, so they give "".
     */
    public static String valueOf(int abcs){
        for (int i = 0; i < NZS.length; i++) {
            if(abcs == NZS[i]) return "#"+NZ[i];
        }
        return "";
    }

    /**
     * 根据子模块类型返回 需要的 接口成员变量
     */
    public static List<EdListItem> getItemInterface(int abcs) {
        List<EdListItem> out = new ArrayList<>();
        // The six image-and-text layouts share four fields, and the centered label has only name
        // and url. Any other type, such as Ev, gets an empty list.
        switch (abcs) {
            case QItemType.上图下文:
            case QItemType.上文下图:
            case QItemType.左图右文:
            case QItemType.小左图右文:
            case QItemType.左文右图:
            case QItemType.小左文右图:
                out.add(new EdListItem("name","标题",2));
                out.add(new EdListItem("url","地址",3));
                out.add(new EdListItem("img","图片",4));
                out.add(new EdListItem("msg","简介",2));
                break;
            case QItemType.居中标签:
                out.add(new EdListItem("name","标题",2));
                out.add(new EdListItem("url","地址",3));
                break;
        }
        return out;
    }

    public static List<OItem> toNexResults2OItem(List<NexResultItem> data){
        // Null input gives null output. Otherwise each result becomes one item, with its sign as
        // the key and its word as the value.
        if(data == null) return null;
        List<OItem> out = new ArrayList<>();
        for (NexResultItem datum : data) {
            OItem nItem = new OItem(datum.sign,datum.word);
            out.add(nItem);
        }
        return out;
    }
}
