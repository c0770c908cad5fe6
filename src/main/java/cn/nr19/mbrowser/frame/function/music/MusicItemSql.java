/*
 * LitePal model for one saved track: id, name, author, a url and a play address.
 */
package cn.nr19.mbrowser.frame.function.music;

import org.litepal.crud.LitePalSupport;

public class MusicItemSql extends LitePalSupport {

    public int id;

    public String name;

    public String author;

    public String url;

    /**
     * 播放地址
     */
    public String playurl;

}
