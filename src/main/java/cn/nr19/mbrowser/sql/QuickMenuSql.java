/*
 * LitePal record of a quick-menu entry: a name, a hide flag, an input type with its list of input
 * values, an output type with the data it needs, and a unique sign. Fields are private, and the
 * accessors for intype and ortype are spelled getInType and getOrType.
 */
package cn.nr19.mbrowser.sql;

import java.util.List;

import org.litepal.crud.LitePalSupport;

public class QuickMenuSql extends LitePalSupport {
    private int id;
    /** 描述 */
    private String name;
    /** 是否隐藏 */
    private boolean hide;
    /** 输入类型 */
    private int intype;
    private int ortype;
    /** 输入值集合 */
    private List<String> inv;
    /** 唯一标识 */
    private String sign;
    /** 输出值需要的数据 */
    private String orv;
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public void setName(String s) {
        name =s;
    }
    public boolean isHide() {
        return hide;
    }
    public void setHide(boolean hide) {
        this.hide = hide;
    }
    public int getInType() {
        return intype;
    }
    public void setInType(int intype) {
        this.intype = intype;
    }
    public int getOrType() {
        return ortype;
    }
    public void setOrType(int type) {
        ortype = type;
    }
    public List<String> getInv() {
        return inv;
    }
    /**
     * Stores the caller's list itself, so later changes to that list show through this record.
     */
    public void setInv(List<String> v) {
        inv = v;
    }
    public String getSign() {
        return sign;
    }
    public void setSign(String sign) {
        this.sign = sign;
    }
    public String getOrv() {
        return orv;
    }
    public void setOrv(String orv) {
        this.orv = orv;
    }
}
