/*
 * LitePal card row. The constructor sets position to the current row count, so a new card takes
 * the next slot when stored positions run from 0 to count-1.
 */
package cn.nr19.mbrowser.core.sql;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class CardSql extends LitePalSupport {
    public int id;
    public String name;
    public String value;
    public int position;



    public CardSql() {
        this.position = LitePal.count(CardSql.class);
    }

    public int getId() {
        return id;
    }
}
