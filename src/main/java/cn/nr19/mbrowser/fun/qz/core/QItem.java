/*
 * Serializable bean for a light site: identity, version and entry strings, its modules, variables
 * and entry items, with get and set pairs for every field.
 */
package cn.nr19.mbrowser.fun.qz.core;

import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.var.QVItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
    轻站：模块 mous、变量 vars、入口参数 ins；存储见 QSql (QUtils 互转)
*/
public class QItem implements Serializable {
    /**
     * Java serialization writes every field, so list elements and any fields added later must be
     * serializable too.
     */
    public int sqlId;
    public int coreVersion;
    public int version;

    public String name;
    public String sign;
    public String info;

    public String ine;
    public String inq;

    /**
     * The lists start empty, so a new item's getters never give null; the set methods store the
     * given list, null included, without copying it.
     */
    public List<QMItem> mous = new ArrayList<>();
    public List<QVItem> vars = new ArrayList<>();
    public List<OItem> ins = new ArrayList<>();

    public int getSqlId() { return sqlId; }
    public void setSqlId(int sqlId) { this.sqlId = sqlId; }
    public int getCoreVersion() { return coreVersion; }
    public void setCoreVersion(int coreVersion) { this.coreVersion = coreVersion; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getIne() { return ine; }
    public void setIne(String ine) { this.ine = ine; }
    public String getInq() { return inq; }
    public void setInq(String inq) { this.inq = inq; }
    public List<QMItem> getMous() { return mous; }
    /**
     * Because the list is stored as given, later changes made by the caller show up in this item,
     * and the reverse.
     */
    public void setMous(List<QMItem> mous) { this.mous = mous; }
    public List<QVItem> getVars() { return vars; }
    public void setVars(List<QVItem> vars) { this.vars = vars; }
    public List<OItem> getIns() { return ins; }
    public void setIns(List<OItem> ins) { this.ins = ins; }
}
