package cn.nr19.mbrowser.core.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 自定义UA
 */
public class UaSql extends LitePalSupport {
    private int id;
    private String name;
    private String ua;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }
}
