/*
 * LitePal record pairing a search value with a search engine id; id is read-only.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

public class SearchHistorySql extends LitePalSupport {
    private int id;
    public String value;
    public int searchEngineId;

    public int getId() {
        return id;
    }

}
