/*
 * LitePal record holding only an id and a name.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

public class QzSortSql extends LitePalSupport {
    public int id;
    public String name;
}
