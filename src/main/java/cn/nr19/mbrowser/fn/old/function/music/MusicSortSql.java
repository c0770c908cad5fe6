/*
 * A LitePal model storing an id and a name.
 */
package cn.nr19.mbrowser.fn.old.function.music;

import org.litepal.crud.LitePalSupport;

public class MusicSortSql extends LitePalSupport {
    public int id ;
    public String name ;
}
