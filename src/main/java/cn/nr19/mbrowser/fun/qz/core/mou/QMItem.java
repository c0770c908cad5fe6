/*
 * Serializable description of one custom module: a sign, a type code, a host pair, option pairs,
 * named input groups and an attribute string.
 */
package cn.nr19.mbrowser.fun.qz.core.mou;

import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  自定义模块
 * */
public class QMItem implements Serializable {
    public String sign;
    public int type;

    public OItem        host;
    public List<OItem>  ors;
    public List<OItems> ins;
    public String       attr;
    public QMItem(){
        // Only ins is created here; host, ors and attr stay null until assigned.
        ins = new ArrayList<>();
    }
}
