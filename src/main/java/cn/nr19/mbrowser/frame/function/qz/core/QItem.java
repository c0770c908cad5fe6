/*
 * Serializable data holder for a light site: identity and version fields plus its modules,
 * variables and entry items, with sqlId linking it to its stored row.
 */
package cn.nr19.mbrowser.frame.function.qz.core;

import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.u.item.OItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 轻站：入口（ins）、模块（mous）与变量（vars）。sqlId 为 QSql 的 id
 */
public class QItem implements Serializable {
    public int sqlId;
    public int coreVersion;
    public int version;
    public String name;
    public String sign;
    public String info;
    public String ine;
    public String inq;

    /**
     * The lists start empty, so a freshly built item never gives null from the getters; Java
     * serialization of the item also needs every element type to be serializable.
     */
    public List<QMItem> mous = new ArrayList<>();
    public List<QVItem> vars = new ArrayList<>();
    public List<OItem> ins = new ArrayList<>();

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public void setCoreVersion(int coreVersion) {
        this.coreVersion = coreVersion;
    }

    public List<QMItem> getMous() {
        return mous;
    }

    public List<QVItem> getVars() {
        return vars;
    }

    public List<OItem> getIns() {
        return ins;
    }
}
