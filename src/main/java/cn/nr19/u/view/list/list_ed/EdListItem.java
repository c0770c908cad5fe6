package cn.nr19.u.view.list.list_ed;

/**
 * 可编辑列表项
 * The row of EdListView and EdListAdapter. It is the older cn.nr19.u.view_list.list_ed.EdListItem
 * (sign, type, name, value, hint, in and the same constructors, kept there) with what the newer
 * callers add: the (type, name, value, hint) constructor and setValue, which Kotlin callers call
 * as a method on a row they read from the list.
 */
public class EdListItem extends cn.nr19.u.view_list.list_ed.EdListItem {

    public EdListItem() {
        super();
    }

    public EdListItem(String pName) {
        super(pName);
    }

    public EdListItem(int pType, String pName) {
        super(pType, pName);
    }

    public EdListItem(int pType, String pName, String pValue) {
        super(pType, pName, pValue);
    }

    // 类型 名称 值 提示字符
    public EdListItem(int pType, String pName, String pValue, String hint) {
        super(pType, pName, pValue);
        this.hint = hint;
    }

    public EdListItem(String pSign, String pName) {
        super(pSign, pName);
    }

    public EdListItem(String pSign, String pName, int in) {
        super(pSign, pName, in);
    }

    public EdListItem(String pSign, String pName, String pValue) {
        super(pSign, pName, pValue);
    }

    public EdListItem(String pSign, String pName, String pValue, String hint) {
        super(pSign, pName, pValue, hint);
    }

    public EdListItem(String pSign, String pName, String pValue, int pType) {
        super(pSign, pName, pValue, pType);
    }

    public EdListItem(String pSign, String pName, boolean pValue, int pType) {
        super(pSign, pName, pValue, pType);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
