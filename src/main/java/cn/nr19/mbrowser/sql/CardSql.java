/*
 * LitePal record holding a named value; id can be read but has no setter.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

public class CardSql extends LitePalSupport {
    private int id;
    /** 备注名 */
    public String name;
    public String value;
    public int getId() {
        return id;
    }
}
