package cn.wellalix.config.sql.old;

import org.litepal.crud.LitePalSupport;

/**
 * Deprecated LitePal row of the old search engines, read once by the upgrade (AppVersionManager.upEngine).
 * Field names are column names.
 */
@Deprecated
public class EngineSql extends LitePalSupport {
    public int id;
    public String name;
    public String value;
    public int type;        // 2 网址, 3 聚合搜索(MSouItem), 4 批量搜索(BatchSearchItem)
    public int version;
    public int position;    // 排序字段
}
