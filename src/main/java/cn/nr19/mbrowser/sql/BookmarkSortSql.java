/*
 * LitePal model for a bookmark category. name is public and also has a getter and setter, while id
 * is private.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/*
    书签分类
*/
public class BookmarkSortSql extends LitePalSupport implements Serializable {

    private int id;
    public String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
