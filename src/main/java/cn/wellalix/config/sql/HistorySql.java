/*
 * Holds one browsing-history entry as a LitePal model, filled through its setters and stored or
 * queried through the methods inherited from LitePalSupport. How value is read depends on type.
 * Unlike SearchHistorySql and ExtensionsSql, this class has a setter for id as well as a getter.
 * The remaining fields are plain values carried along with the entry.
 */
package cn.wellalix.config.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 浏览历史. Field names are column names.
 */
public class HistorySql extends LitePalSupport {
    private int id;
    private int type;       // 2 网页, 8 视频
    private String name;
    private String url;
    private String value;   // 视频时为 VideoSql 的 sign
    private String imgUrl;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
