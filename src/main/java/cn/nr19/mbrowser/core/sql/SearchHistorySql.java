/*
 * LitePal search-history row holding the searched text, a long time value and searchEngineId.
 */
package cn.nr19.mbrowser.core.sql;

import org.litepal.crud.LitePalSupport;

/**
 * [搜索]-搜索历史
 */
public class SearchHistorySql extends LitePalSupport {


    private int id;
    public String value;
    public long time;
    public int searchEngineId;

    public int getId() {
        return id;
    }

    public SearchHistorySql() {}
}
