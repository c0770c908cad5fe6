/*
 * Static helpers for module data: key lookups in OItem lists and OItems groups, copying values
 * between editor list rows and OItem pairs, building the target pick list, and resolving a
 * module's host. The methods share no state. The lookups scan in list order, return the first
 * matching key, and give null when nothing matches.
 */
package cn.nr19.mbrowser.fun.qz.er.mou;

import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItems;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMouTarget;
import cn.nr19.mbrowser.fun.qz.en.OnQnEvent;
import cn.nr19.mbrowser.fun.qz.er.QMREvent;
import cn.nr19.mbrowser.fun.qz.var.QVItem;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.ArrayList;
import java.util.List;

/*
    轻站模块数据工具
*/
public class QMUtils {

    /**
     * 获取对象备选列表：全部 #目标、编辑中的模块，最后是 置空数据
     */
    public static List<ItemList> getTargetItemList(QMREvent event){
        List<ItemList> ls = new ArrayList<>();
        for ( QMouTarget item : QMouTarget.values() ) {
            // The "#" prefix is what tAl2Mou uses to tell a target apart from a variable name, so
            // entries here must keep it.
            ls.add(new ItemList("#" + item.name()));
        }
        ls.addAll(event.getMouList(-1));
        ls.add(new ItemList("置空数据"));
        return ls;
    }

    /**
     * 将通用EdListItem转成OItem
     */
    public static List<OItem> tEdItem2QItem(List<EdListItem> l){
        List<OItem> ls = new ArrayList<>();
        for ( EdListItem e: l ){
            ls.add(new OItem(e.sign, e.value));
        }
        return ls;
    }

    /**
     * 将OItem的值写入通用的List (同键多项时以最后一项为准)
     */
    public static List<EdListItem> tOitemData2EdItem(List<EdListItem> l1,List<OItem> l2){
        for ( EdListItem e1 : l1 ){
            for ( OItem e2 : l2 ){
                // Each row of l1 is checked against every pair in l2. Keys missing from l1 are
                // dropped, and rows with no match keep their old value. l1 is changed in place and
                // the same list is returned.
                if ( e1.sign.equals(e2.a)){
                    e1.value = e2.v;
                }
            }
        }
        return l1;
    }

    /**
     * 从字典列表中根据键获取值，没有时返回 null
     */
    public static String getValue(List<OItem> ins, String obj){
        if ( ins == null || obj == null ) return null;
        for (OItem i : ins) {
            // Null keys are skipped so equals is never called on null. The first match wins, e.g.
            // [(a,1),(a,2)] looked up with "a" gives "1".
            if (i.a == null) continue;
            if ( i.a.equals(obj)){
                return i.v;
            }
        }
        return null;
    }

    /**
     * Returns the stored OItem itself, so changes to it show in the list. Calling equals on obj
     * lets the list hold null keys.
     */
    public static OItem getItem(List<OItem> ins,String obj){
        if ( ins == null || J.empty(obj)) return null;
        for ( OItem i : ins ) {
            if (obj.equals(i.a)) {
                return i;
            }
        }
        return null;
    }

    /**
     * 从字典组中根据键获取其字典，没有时返回 null
     */
    public static List<OItem> getInsValue(List<OItems> ls,String obj){
        if ( ls == null ) return null;
        for ( OItems item : ls ) {
            if ( item.a.equals(obj) ) {
                return item.s;
            }
        }
        return null;
    }

    /**
     * 排除指定键后剩余的字典 (新列表，项不复制)
     */
    public static List<OItem> getOItemsB(List<OItem> mous, String ... exclusions){
        List<OItem> ls = new ArrayList<>();
        outer:
        for ( OItem item : mous ){
            // A null exclusions array keeps every item, and null entries inside it are ignored.
            // For example, keys [a,b,c] with exclusions ("b", null) give [a,c].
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

    // 字典项转为解析规则：键为标识，值为规则
    public static NexItem getJxItem(OItem i){
        if ( i == null ) return null;
        return new NexItem(i.a, UText.to(i.v));
    }

    /**
     * 宿主为变量时换成变量的值 (改动 d1 并返回)，#目标 不变；找不到变量返回 null
     */
    public static QMItem tAl2Mou(QMItem d1, OnQnEvent event){
        // When the variable exists, the caller's d1 is altered: the host key becomes the
        // variable's type and the host value becomes its value. When it does not, d1 is left
        // unchanged and null is returned.
        if (!d1.host.a.startsWith("#")){
            QVItem item = event.getVar(d1.host.a);
            if (item == null) return null;
            d1.host.a = item.type;
            d1.host.v = item.value;
        }
        return d1;
    }

    // 轻站中标识为 sign 的模块
    public static QMItem getMou(QItem item, String sign ){
        if ( item ==null || item.mous ==null ) return null;
        for ( QMItem mou : item.mous ) {
            // A null sign matches no module, since equals(null) is false.
            if ( mou.sign.equals(sign)) return mou;
        }
        return null;
    }
}
