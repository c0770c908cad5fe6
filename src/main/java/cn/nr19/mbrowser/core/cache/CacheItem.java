/*
 * Database row that indexes one cache file: its hashed name, its category, its lifetime in
 * seconds, and the time the entry was written in milliseconds.
 */
package cn.nr19.mbrowser.core.cache;

import org.litepal.crud.LitePalSupport;

/**
 * 缓存数据项
 */
public class CacheItem extends LitePalSupport {
    public int id;
    public String sign;
    public String sort;
    public int stime; //缓存时间(-1表示永久缓存)
    public long time; //缓存开始时间
}
