/*
 * One editable-list row. type picks the layout in EdListAdapter, sign is the key that
 * EdListUtils.update matches on, name is the label and value holds the content as a string. The
 * constructors differ in which of these they set: any that leave type unset get 0, which is
 * div_con1.
 */
package cn.nr19.u.view_list.list_ed;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class EdListItem implements MultiItemEntity, Serializable {

    public String sign;//签名
    public int type;
    public String name;
    public String value;
    public String hint;//提示字符
    public int in;

    public EdListItem() {

    }

    /**
     * type stays 0 and sign stays null.
     */
    public EdListItem(String pName) {
        super();
        name = pName;
    }

    public EdListItem(int pType, String pName) {
        type = pType;
        name = pName;
    }

    public EdListItem(int pType, String pName, String pValue) {
        type = pType;
        name = pName;
        // The sign is copied from the name, so the label doubles as the update key.
        sign = pName;
        value = pValue;
    }

    /**
     * Leaves sign null and type 0.
     */
    public static EdListItem in2(String name, String value) {
        EdListItem item = new EdListItem();
        item.value = value;
        item.name = name;
        return item;
    }

    /**
     * Takes the sign first, unlike the (int, String) constructor that takes a type and a name.
     */
    public EdListItem(String pSign, String pName) {
        sign = pSign;
        name = pName;
    }

    public EdListItem(String pSign, String pName, int in) {
        sign = pSign;
        name = pName;
        this.in = in;
    }


    public EdListItem(String pSign, String pName, String pValue) {
        type = EdListType.div_con1;
        sign = pSign;
        name = pName;
        value = pValue;
    }

    public EdListItem(String pSign, String pName, String pValue, String hint) {
        type = EdListType.div_con1;
        sign = pSign;
        name = pName;
        value = pValue;
        this.hint = hint;
    }

    // 输入以及当前值
    public EdListItem(String pSign, String pName, String pValue, int pType) {
        sign = pSign;
        name = pName;
        value = pValue;
        type = pType;
    }

    public EdListItem(String pSign, String pName, boolean pValue, int pType) {
        sign = pSign;
        name = pName;
        // Stored as "true" or "false", the form that select_switch rows parse back.
        value = Boolean.toString(pValue);
        type = pType;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
