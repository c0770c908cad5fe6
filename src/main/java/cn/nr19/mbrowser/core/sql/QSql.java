package cn.nr19.mbrowser.core.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 轻站
 */
public class QSql extends LitePalSupport {
    private int id;
    private String name;
    private String sign;
    private String in;
    private String ine;
    private String inq;
    private String var;
    private String mou;
    private String info;
    private int version;
    private int coreVersion;
    private int sort;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public String getIn() {
        return in;
    }

    public String getIne() {
        return ine;
    }

    public String getInq() {
        return inq;
    }

    public String getVar() {
        return var;
    }

    public String getMou() {
        return mou;
    }

    public String getInfo() {
        return info;
    }

    public int getVersion() {
        return version;
    }

    public int getCoreVersion() {
        return coreVersion;
    }

    public int getSort() {
        return sort;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public void setIne(String ine) {
        this.ine = ine;
    }

    public void setInq(String inq) {
        this.inq = inq;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public void setMou(String mou) {
        this.mou = mou;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCoreVersion(int coreVersion) {
        this.coreVersion = coreVersion;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
