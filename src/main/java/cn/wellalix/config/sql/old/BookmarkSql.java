package cn.wellalix.config.sql.old;

import org.litepal.crud.LitePalSupport;

/**
 * Deprecated LitePal row of the old bookmarks, moved into Bookmark by AppVersionManager.upOld.
 * Field names are column names.
 */
@Deprecated
public class BookmarkSql extends LitePalSupport {
    public long id;
    public int type;        // 2 书签, 15 文件夹
    public String name;
    public String value;
    public String url;
    public String imgUrl;
    public int catalog;     // 所在文件夹
    public long sort;       // 旧版分类 BookmarkSortSql 的 id
    public long time;
    public int position;    // 排序字段
}
