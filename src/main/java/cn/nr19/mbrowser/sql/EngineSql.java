/*
 * LitePal model for one search engine row. Every field except the private id is public and also
 * has a getter and setter, so both access paths reach the same value.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/*
    搜索引擎 (type 见 EngineType；valueId 指向关联的轻站等)
*/
public class EngineSql extends LitePalSupport implements Serializable {

    private int id;
    public String name;
    public String value;
    public String sign;
    public int type;
    /**
     * valueId, version and sort are 0 on a new object until set.
     */
    public int valueId;
    public int version;
    public int sort;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getValueId() { return valueId; }
    public void setValueId(int valueId) { this.valueId = valueId; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
}
