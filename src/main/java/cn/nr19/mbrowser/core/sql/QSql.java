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
}
