/*
 * LitePal row for a home-page shortcut, ordered by position.
 */
package cn.nr19.mbrowser.core.sql;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * <p>
 *     主页 快捷方式数据库结构
 * </p>
 */
public class HomeSql extends LitePalSupport {
    /**
     * id唯一标识
     */
    public int id;

    /**
     * 名称
     */
    public String name;

    /**
     * 位置
     */
    public int position;

    public int valueId;

    public int type;
    public String value;
    public String icon;


    public HomeSql() {
        this.position = LitePal.count(HomeSql.class);
    }

    /**
     * Like the no-argument constructor, this sets position to the current row count. It then
     * stores a URL shortcut as type 2, with the URL in value and the logo in icon.
     */
    public HomeSql(String name, String url, String logo) {
        this.position = LitePal.count(HomeSql.class);
        this.name = name;
        type = 2;
        this.value = url;
        this.icon = logo;
    }

}
