/*
 * Serializable row model for DListView holding sign, name and value strings; its type field is
 * what getItemType returns to pick a layout.
 */
package cn.nr19.mbrowser.or.list.d;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class DListItem implements MultiItemEntity, Serializable {

    public DListItem() {

    }

    public DListItem(String n, String v) {
        name = n;
        value = v;
    }

    public DListItem(String s, String n, String v) {
        sign = s;
        name = n;
        value = v;
    }

    public String  sign,
                    value,
                    name;

    /**
     * No constructor sets this, so it stays 0 (div_con1) unless assigned.
     */
    public int type;

    @Override
    public int getItemType() {
        return type;
    }

}
