package cn.nr19.mbrowser.core.sql;

import org.litepal.crud.LitePalSupport;

/**
 * <p>
 *     其他入口 分类
 * </p>
 */
public class QzSortSql extends LitePalSupport {
    /**
     * id is set by LitePal on save and is dropped by LitePalUtils.toJson.
     */
    public int id;
    public String name;
}
