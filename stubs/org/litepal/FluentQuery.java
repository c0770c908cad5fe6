/*
 * Stand-in for LitePal 3.x (org.litepal), not served by any registry: the chained query. where,
 * select, order, limit and offset collect the parts in any order; find, findFirst and count run it
 * on the model's table (see LitePalStore). where takes a clause with ? and then its arguments,
 * which are bound, not spliced. Written from the project's callers; only the members they use.
 */
package org.litepal;

import java.util.List;

public class FluentQuery {
    private String[] columns;
    private String[] conditions;
    private String orderBy;
    private Integer limit;
    private Integer offset;

    public FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return run(modelClass, limit);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = run(modelClass, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return LitePalStore.count(modelClass, LitePalStore.whereClause(conditions), LitePalStore.whereArgs(conditions));
    }

    private <T> List<T> run(Class<T> modelClass, Integer max) {
        return LitePalStore.query(modelClass, columns, LitePalStore.whereClause(conditions),
                LitePalStore.whereArgs(conditions), orderBy, max == null ? null : String.valueOf(max),
                offset == null ? null : String.valueOf(offset));
    }
}
