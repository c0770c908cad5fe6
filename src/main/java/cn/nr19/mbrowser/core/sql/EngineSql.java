/*
 * A LitePal-mapped row for a search-engine entry. The public fields are the columns, and the
 * getters and setters only read and write them. sign, version, sort, position and sname have no
 * setters, so callers set them through the fields directly.
 */
package cn.nr19.mbrowser.core.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 搜索引擎（旧版）。type: 2 网址, 其他为轻站等, value 为内容, valueId 为关联数据的 id
 */
public class EngineSql extends LitePalSupport {
    public int id;
    public String name;
    public int type;
    public String value;
    public int valueId;
    public String sign;
    public int version;
    public int sort;
    public int position;
    public String sname;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getValueId() {
        return valueId;
    }

    public int getVersion() {
        return version;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }
}
