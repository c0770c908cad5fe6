/*
 * LitePal model for one site definition row. Every field is private and reached only through its
 * getter and setter.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/*
    轻站 (in/var/mou 为 QItem 中列表的 JSON，ine/inq 为入口)
*/
public class QSql extends LitePalSupport implements Serializable {

    private int id;
    private String name;
    private String sign;
    private String info;
    /**
     * version and coreVersion are separate ints; both, and sort, are 0 on a new object until set.
     */
    private int version;
    private int coreVersion;
    private int sort;
    /**
     * These string fields are stored exactly as set. Nothing in this class parses or checks their
     * JSON, so malformed text is saved unchanged.
     */
    private String in;
    private String ine;
    private String inq;
    private String var;
    private String mou;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public int getCoreVersion() { return coreVersion; }
    public void setCoreVersion(int coreVersion) { this.coreVersion = coreVersion; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public String getIn() { return in; }
    public void setIn(String in) { this.in = in; }
    public String getIne() { return ine; }
    public void setIne(String ine) { this.ine = ine; }
    public String getInq() { return inq; }
    public void setInq(String inq) { this.inq = inq; }
    public String getVar() { return var; }
    public void setVar(String var) { this.var = var; }
    public String getMou() { return mou; }
    public void setMou(String mou) { this.mou = mou; }
}
