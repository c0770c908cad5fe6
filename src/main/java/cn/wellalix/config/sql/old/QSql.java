/*
 * LitePal-backed row of eight string fields and four int fields, each with a public getter. There
 * is no setter for coreVersion or id, so callers can read those two but not assign them. Unset
 * strings read back as null and unset ints as 0.
 */
package cn.wellalix.config.sql.old;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

@Deprecated
public class QSql extends LitePalSupport implements Serializable {
    private String name,in,ine,sign,inq,var,mou,info;
    private int version,coreVersion,sort,id;

    /**
     * Unlike the other fields, position is public and has no accessor; it starts at 0.
     */
    public int position;

    public int getCoreVersion() {
        return coreVersion;
    }

    public int getId() {
        return id;
    }

    public String getIn() {
        return in;
    }

    public String getIne() {
        return ine;
    }

    public String getInfo() {
        return info;
    }

    public String getInq() {
        return inq;
    }

    public String getMou() {
        return mou;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public int getSort() {
        return sort;
    }

    public String getVar() {
        return var;
    }

    public int getVersion() {
        return version;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public void setIne(String ine) {
        this.ine = ine;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInq(String inq) {
        this.inq = inq;
    }

    public void setMou(String mou) {
        this.mou = mou;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
