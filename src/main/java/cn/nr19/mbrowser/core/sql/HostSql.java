/*
 * Adds four per-site boolean switches to the inherited site settings. Each one is false until it
 * is set.
 */
package cn.nr19.mbrowser.core.sql;

/**
 * 网站单独设置：旧版 cn.nr19.mbrowser.sql.HostSql 的同一张表，加上新版的开关
 */
public class HostSql extends cn.nr19.mbrowser.sql.HostSql {
    public boolean disableAdblock;
    public boolean enableNoPic;
    public boolean disableJavascript;
    public boolean disableThirdUrl;
}
