/*
 * LitePal book record; its public fields, id included, map to table columns.
 */
package cn.nr19.mbrowser.core.sql;

import org.litepal.crud.LitePalSupport;

public class BookSql extends LitePalSupport {
    public int id;
    public String name;
    public String item;
    public String arturn;
    public int type;
    public String img;
    public int chapter;
    public long time;
}
