/*
 * LitePal record pairing a name and value with an execution type, a related value id, and an icon
 * given by id, index or link, with a background color.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

public class HomeSql extends LitePalSupport {
    public int id;
    public String name;
    public String value;
    /** 执行类型 */
    public int type;

    /** 图标ID或Index */
    public int iconId;
    /** 图标链接 */
    public String icon;
    public boolean iconIsNetFile;
    /** 图标背景色 */
    public int iconBackColor;

    /** 关于值的id */
    public int valueId;
}
