package cn.wellalix.config.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 扩展: one row per extension; its files are kept under AppInfo.extensionsPath + sign. Field names
 * are column names.
 */
public class ExtensionsSql extends LitePalSupport {
    private int id;
    private String name;
    private String sign;
    private int position;   // 排序字段

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
