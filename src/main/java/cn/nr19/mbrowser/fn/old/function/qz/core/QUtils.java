/*
 * Small lookups for the qz code: reading a host type from a '#'-prefixed url, deriving a NetItem
 * that carries a replacement url, and finding a QmMou or QmVar by its sign in a list.
 */
package cn.nr19.mbrowser.fn.old.function.qz.core;

import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.fn.qm.item.QmVar;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;

import java.util.List;

public class QUtils {

    public static QHostType getHostNZType(String url){
        try {
            // A null or empty url throws here and lands in the catch, giving null; any text after
            // '#' yields a type, e.g. "#UWeb" gives UWeb and "#xyz" gives 读上级地址.
            if(!url.substring(0,1).equals("#")) return null;
            return QHostUtils.valueOf(url.substring(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With an empty xUrl the caller gets src itself back; otherwise xUrl is set on what Fun.clone
     * returns for src, or on a new NetItem when src is null.
     */
    public static NetItem newNetbug(NetItem src,String xUrl){

        //无需新建
        if( J.empty(xUrl) ) return src;

        if( src == null && J.empty(xUrl) ) return null;

        NetItem n = src == null ? new NetItem() : (NetItem) Fun.clone(src);
        if(n==null) return null;

        if(!J.empty(xUrl))
            n.url = xUrl;

        return n;
    }

    /**
     * The scan stops at the first entry whose sign matches exactly, so a duplicate sign later in
     * the list is never returned; getVar follows the same rule.
     */
    public static QmMou getMou(List<QmMou> list,String name){
        if(list==null || J.empty(name)) return null;
        for (QmMou m : list){
            if(m.sign.equals(name)) return m;
        }
        return null;
    }

    public static QmVar getVar(List<QmVar> list,String name){
        if(list==null || J.empty(name)) return null;
        for (QmVar m : list){
            if(m.sign.equals(name)) return m;
        }
        return null;
    }

}
