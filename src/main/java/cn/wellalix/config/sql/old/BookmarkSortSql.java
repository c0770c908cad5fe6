package cn.wellalix.config.sql.old;

import org.litepal.crud.LitePalSupport;

/**
 * Deprecated LitePal row of the old bookmark folders, moved into Bookmark (type 15) by
 * AppVersionManager.upOld. Field names are column names.
 */
@Deprecated
public class BookmarkSortSql extends LitePalSupport {
    public long id;
    public String name;
}
