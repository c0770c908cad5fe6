/*
 * Plain LitePal-mapped row with public fields; stime is a boxed Long, so it may hold null.
 */
package cn.wellalix.config.sql;

import org.litepal.crud.LitePalSupport;

public class CacheSql extends LitePalSupport{
    public int id;
    public String sort;
    public String sign;
    public long time;
    public Long stime;
}
