/*
 * Stores one search-history entry as a LitePal model, persisted through the methods inherited from
 * LitePalSupport. id has only a getter, so this class can read it but not assign it. value, time
 * and searchEngineId are set through their setters.
 */
package cn.wellalix.config.sql;

import org.litepal.crud.LitePalSupport;

/**
 * [搜索]-搜索历史. Field names are column names.
 */
public class SearchHistorySql extends LitePalSupport {
    private int id;
    private String value;
    private long time;
    private int searchEngineId;

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSearchEngineId() {
        return searchEngineId;
    }

    public void setSearchEngineId(int searchEngineId) {
        this.searchEngineId = searchEngineId;
    }
}
