/*
 * LitePal category row named at construction, with its position set to the current QmSort row
 * count.
 */
package cn.nr19.mbrowser.core.sql;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class QmSort extends LitePalSupport {

    public int id;
    public String name;
    public int position;


    public QmSort(String name) {
        this.name = name;
        this.position = LitePal.count(QmSort.class);

    }
}
