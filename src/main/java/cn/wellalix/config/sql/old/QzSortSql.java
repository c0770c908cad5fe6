/*
 * LitePal row holding only a public int id and a name string.
 */
package cn.wellalix.config.sql.old;

import org.litepal.crud.LitePalSupport;

@Deprecated
public class QzSortSql extends LitePalSupport {
    public int id;
    public String name;
}
