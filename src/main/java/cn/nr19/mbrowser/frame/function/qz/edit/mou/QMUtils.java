/*
 * Helpers for a module editor that convert between key/value list types and look up entries by
 * key. getTargetItemList builds the pick list of targets: enum names prefixed with "#", then the
 * modules from the event, then a clear-data entry. tAl2Mou reads that same "#" prefix to decide
 * whether a module's host is a fixed target or a variable name to resolve. The other helpers
 * search, filter or copy OItem, OItems, EdListItem and QMItem lists by key, usually returning the
 * first match or null.
 */
package cn.nr19.mbrowser.frame.function.qz.edit.mou;

import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMTarget;
import cn.nr19.mbrowser.frame.function.qz.edit.QMREvent;
import cn.nr19.mbrowser.frame.function.qz.mou.list.list.QMList;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItems;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QMUtils {

    /**
     * 获取对象备选列表
     */
    public static List<IListItem> getTargetItemList(QMREvent event){
        List<IListItem> ls = new ArrayList<>();
        // The "#" prefix marks these entries as fixed targets, which tAl2Mou later uses to skip
        // variable lookup.
        for ( QMTarget item : QMTarget.values() ) {
            ls.add(new IListItem("#" + item.name()));
        }
        // Module entries go after the fixed targets, and the clear-data entry always comes last.
        ls.addAll(event.getMouList(-1));
        ls.add(new IListItem("置空数据"));
        return ls;
    }

    /**
     * 将通用EdListItem转成OItem
     */
    public static List<OItem> tEdItem2QItem(List<EdListItem> l){
        List<OItem> ls = new ArrayList<>();
        for ( EdListItem e: l ){
            // Each EdListItem becomes a new OItem, with sign copied into a and value copied into
            // v.
            OItem qi = new OItem();
            qi.a = e.sign;
            qi.v = e.value;
            ls.add(qi);
        }
        return ls;
    }

    /**
     * 将OItem的值写入通用的List
     * @param l1 原list
     * @param l2 OItem list
     * @return 更新后的list
     */
    public static List<EdListItem> tOitemData2EdItem(List<EdListItem> l1,List<OItem> l2){
        // Updates l1 in place and returns the same list. If several OItems share a key, the last
        // one in l2 wins; entries with no match keep their value.
        for ( EdListItem e1 : l1 ){
            for ( OItem e2 : l2 ){
                if ( e1.sign.equals(e2.a)){
                    e1.value = e2.v;
                }
            }
        }
        return l1;
    }

    /**
     * 从字符列表中根据obj键获取对象值
     * @param ins 字典列表
     * @param obj 键
     * @return 值
     */
    public static String getValue(List<OItem> ins, String obj){
        if ( ins == null ) {
            return null;
        }
        if ( obj == null ) {
            return null;
        }
        for (OItem i : ins) {
            // Entries with a null key are skipped, and the first matching key returns its v.
            if (i.a == null) continue;
            if ( i.a.equals(obj)){
                return i.v;
            }
        }
        return null;
    }

    public static OItem getItem(List<OItem> ins,String obj){
        // Returns null for a null list or when J.empty(obj) holds. Calling obj.equals(i.a) lets
        // entries with a null key simply fail to match.
        if ( ins == null || J.empty(obj)) {
            return null;
        }
        for ( OItem i : ins ) {
            if (obj.equals(i.a)) {
                return i;
            }
        }
        return null;
    }

    /**
     * 从字符数组组中根据obj获取其值
     * @param ls 对象列表
     * @param obj 对象表示
     * @return 分配获取到的对象
     */
    public static List<OItem> getInsValue(List<OItems> ls,String obj){
        // Returns the s list of the first group whose a equals obj. It is the same list object, so
        // changes to the result change the group. ls must not be null.
        for ( OItems item : ls ) {
            if ( item.a.equals(obj) ) {
                return item.s;
            }
        }
        return null;
    }


    /**
     * 排查获取字符数组中的值
     * @param mous 字符数组
     * @param exclusions 排查对象
     * @return 剩余字符数组
     */
    public static List<OItem> getOItemsB(List<OItem> mous, String ... exclusions){
        // The labelled continue drops any item whose key equals a non-null exclusion and keeps
        // order. For example, keys a, b, c with exclusion "b" give a, c.
        List<OItem> ls = new ArrayList<>();
        outer:
        for ( OItem item : mous ){
            if ( exclusions != null ) {
                for (String string : exclusions) {
                    if (string != null && item.a.equals(string)) {
                        continue outer;
                    }
                }
            }
            ls.add(item);
        }
        return ls;
    }

    public static NexItem getJxItem(OItem i){
        if ( i == null ){
            return null;
        }
        NexItem item = new NexItem();
        item.sign = i.a;
        item.rule = UText.to(i.v);
        return item;
    }

    public static QMItem ininListMou(OItem ... items ){
        QMItem item = new QMItem();
        // Builds a module of type 1 whose attr is a QMList of type 1 stored as JSON. Its single
        // input group, keyed "list", holds the given items.
        item.type = 1;
        QMList list = new QMList();
        list.type = 1;
        item.attr = new Gson().toJson(list);
        OItems ins = new OItems("list");
        ins.s.addAll(Arrays.asList(items));
        item.ins.add(ins);
        item.sign = "阅读列表模块";
        return item;
    }

    /**
     * 将d1的数据针对目标对象tag的转译后为当前类型，返回d1，失败返回null
     */
    public static QMItem tAl2Mou(QMItem d1, QRunEvent event){
        // host.a must be non-empty, because substring(0,1) throws otherwise.
        if (d1.host.a.substring(0,1).equals("#")){
            // 对象并不是一个项，不需要进行数据转译
        } else {
            // The name is resolved as a variable. If found, d1's host is overwritten with that
            // variable's type and value; if not, the method returns null and leaves d1 unchanged.
            QVItem item = event.getVar(d1.host.a);
            if (item != null) {
                d1.host.a = item.type;
                d1.host.v = item.value;
            } else {
                return null;
            }
        }
        return d1;
    }

    public static QMItem getMou(QItem item, String sign ){
        if ( item ==null || item.mous ==null ) {
            return null;
        }
        // Returns the first module whose sign equals the given sign, or null when there is no
        // match.
        for ( QMItem mou : item.mous ) {
            if ( mou.sign.equals(sign)) return mou;
        }
        return null;
    }

}
