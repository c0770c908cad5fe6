/*
 * Plain plugin descriptor with a name, id, sign and path; it does not extend LitePalSupport.
 */
package cn.nr19.mbrowser.sql;

public class PluginSql {
    /** 插件名字 */
    public String name;
    public int id;
    /** 插件唯一身份ID */
    public String sign;
    /** 插件执行入口 */
    public String path;
}
