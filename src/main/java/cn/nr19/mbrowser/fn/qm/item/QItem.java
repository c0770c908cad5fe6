/*
 * Serializable record for one full-media entry: database id, core and entry versions, display
 * text, a signature, and lists of modules, variables and inputs.
 */
package cn.nr19.mbrowser.fn.qm.item;

import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.u.item.OItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QItem implements Serializable {
    public int sqlId;
    public int coreVersion;
    public int version;

    public String icon,name,
    sname;
    public boolean baseUrl;
    /**
     * 签名
     */
    public String sign;
    public String info;

    public String ine;
    public String inq;

    /**
     * The three lists start empty, so code can add to them without a null check unless a field is
     * reassigned.
     */
    public List<QmMou> mous = new ArrayList<>();
    public List<QmVar> vars = new ArrayList<>();
    public List<OItem> ins = new ArrayList<>();
}
