/*
 * LitePal record of one ad-rule file: its local path, remote update address, md5, stop flag,
 * update time and size.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

public class AdRuleFileSql extends LitePalSupport {
    public int id;
    public String name;
    /** 文件本地路径 */
    public String path;
    /** 更新时,远程路径*/
    public String upurl;
    public String md5;
    public boolean stop;
    public long uptime;
    public int size;
}
