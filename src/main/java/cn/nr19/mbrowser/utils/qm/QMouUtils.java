/*
 * Static helpers for module data: lookups by key in OItem and OItems lists, a filter that drops
 * given keys, conversion into a NexItem or a new list module, and finding a project's module by
 * sign. Each lookup returns the first match in list order, or null when none matches.
 */
package cn.nr19.mbrowser.utils.qm;

import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.fn.old.function.qz.core.mou.QMTarget;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.item.QItem;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.fn.qm.mou.list.list.QMList;
import cn.nr19.mbrowser.fn.qm.utils.OnQmRunListener;
import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItems;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QMouUtils {

    //获取项目模块列表
    public static List<IListItem> getTargetItemList(QmEditorMouListener listener){
        // Project modules come first, then each QMTarget as '#' plus its name, which is the form
        // QmManager.loadQm treats as a built-in target. A final entry clears the value.
        List<IListItem> list = new ArrayList<>();
        for (String item : listener.getMouList()){
            list.add(new IListItem(item));
        }
        for (QMTarget target : QMTarget.values()){
            list.add(new IListItem("#"+target.name()));
        }

        list.add(new IListItem("置空数据"));

        return list;
    }

    /**
     * 获取OItem
     */
    public static String getValue(List<OItem> target,String key){
        if (target == null){
            return null;
        }
        if (key == null){
            return null;
        }
        // Entries with a null key are skipped. The first entry whose key matches wins, and its v
        // is returned, which may itself be null.
        for (OItem item : target){
            if (item.a == null){
                continue;
            }
            if (item.a.equals(key)){
                return item.v;
            }
        }
        return null;
    }

    public static OItem getItem(List<OItem> target,String key){
        // An empty key counts as no match, while getValue rejects only a null key.
        if (target == null || J.empty(key)){
            return null;
        }
        for (OItem item : target){
            if (key.equals(item.a)){
                return item;
            }
        }
        return null;
    }

    /**
     * 获取 OItems Value
     */
    public static List<OItem> getInsValue(List<OItems> target,String key){
        for (OItems items : target){
            if (items.a.equals(key)){
                return items.s;
            }
        }
        return null;
    }

    /**
     * 获取 OItems 里不包括
     */
    public static List<OItem> getOItemsB(List<OItem> items,String...key){
        List<OItem> list = new ArrayList<>();
        outer:
        for (OItem item : items){
            // Null keys, or a null key array, exclude nothing. Example: items keyed x, y, z with
            // key 'y' give a new list of x and z in the same order.
            if (key != null) for (String k : key){
                if (k != null){
                    if (item.a.equals(k))continue outer;
                }
            }
            list.add(item);
        }
        return list;
    }

    public static NexItem getJxItem(OItem item){
        if (item == null){
            return null;
        }
        // sign takes the item key, and rule takes the value passed through UText.to.
        NexItem jxItem = new NexItem();
        jxItem.sign = item.a;
        jxItem.rule = UText.to(item.v);

        return jxItem;
    }

    //初始化列表模块
    public static QmMou ininListMou(OItem...items){
        // Builds a type 1 module whose attr is the JSON of a type 1 QMList. Its ins hold one
        // OItems named 'list' carrying the given items.
        QmMou mou = new QmMou();
        mou.type = 1;

        QMList qm = new QMList();
        qm.type = 1;
        mou.attr = new Gson().toJson(qm);

        OItems ois = new OItems("list");
        ois.s.addAll(Arrays.asList(items));
        mou.ins.add(ois);

        mou.sign = "阅读列表模块";


        return mou;
    }


    public static QmMou tAl2Mou(QmMou tMou, OnQmRunListener listener){
        // A host name starting with '#', a built-in target, returns the module itself; any other
        // name gives null.
        if (tMou.host.a.substring(0,1).equals("#")){
            return tMou;
        }
        return null;

    }


    public static QmMou getMou(QItem item,String mouName){
        // A null item or module list gives null; otherwise the result is the first module whose
        // sign equals mouName.
        if (item == null || item.mous == null)return null;
        for (QmMou mou : item.mous){
            if (mou.sign.equals(mouName)){
                return mou;
            }
        }
        return null;
    }

}
