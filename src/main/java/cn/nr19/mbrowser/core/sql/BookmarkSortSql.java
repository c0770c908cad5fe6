package cn.nr19.mbrowser.core.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 书签分类
 */
public class BookmarkSortSql extends LitePalSupport {
    private int id;
    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
