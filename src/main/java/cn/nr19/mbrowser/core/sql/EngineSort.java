/*
 * LitePal row for a search-engine category. Both constructors query the table and set position to
 * the current row count, so a new category takes the next index.
 */
package cn.nr19.mbrowser.core.sql;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * <p>
 *     [搜索引擎]分类
 * </p>
 */
public class EngineSort extends LitePalSupport {

    public int id;
    public int position;
    public String name;

    public EngineSort(String name) {
        this.position = LitePal.count(EngineSort.class);
        this.name = name;
    }
    public EngineSort() {
        this.position = LitePal.count(EngineSort.class);

    }
}
