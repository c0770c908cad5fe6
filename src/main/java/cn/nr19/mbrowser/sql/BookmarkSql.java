/*
 * LitePal model for one bookmark row. msg and imgUrl are public and also have accessors. sign is
 * public with no accessor, so code reads and writes it directly.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/*
    书签 (sort 为 BookmarkSortSql 的 id)
*/
public class BookmarkSql extends LitePalSupport implements Serializable {

    private int id;
    private int type;
    private String name;
    private String url;
    private String value;
    /**
     * valueId and sort are ints that read 0 until set, so 0 cannot be told apart from unset.
     */
    private int valueId;
    public String msg;
    public String imgUrl;
    private int sort;
    /**
     * time is a long with no unit fixed here; it is 0 on a new object.
     */
    private long time;
    // 轻站收藏所属轻站的标识
    public String sign;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public int getValueId() { return valueId; }
    public void setValueId(int valueId) { this.valueId = valueId; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
