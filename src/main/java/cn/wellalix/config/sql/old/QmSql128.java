/*
 * LitePal row with public fields: an id, a version, a position and four strings, all 0 or null
 * until assigned.
 */
package cn.wellalix.config.sql.old;

import org.litepal.crud.LitePalSupport;

@Deprecated
public class QmSql128 extends LitePalSupport {

    public int id;
    public String sign;
    public String name;
    public String icon;
    public String sname;
    public int version;
    public int position;
}
