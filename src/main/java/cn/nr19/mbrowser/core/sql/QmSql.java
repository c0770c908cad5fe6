/*
 * A LitePal-mapped record of a lightweight site, holding its identifying, display and version
 * fields, with no methods.
 */
package cn.nr19.mbrowser.core.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 轻站（qm）。sname 为所在分类名
 */
public class QmSql extends LitePalSupport {
    public int id;
    public String sign;
    public String name;
    public String icon;
    public int version;
    public String sname;

}
