/*
 * A LitePal model whose public fields are stored as columns of one track row.
 */
package cn.nr19.mbrowser.fn.old.function.music;

import org.litepal.crud.LitePalSupport;

public class MusicItemSql extends LitePalSupport {
    public int id ;
    public String name ;
    public String author ;
    public String url ;
    public String playurl ;

}
