/*
 * Serializable row model for EdListView: sign identifies the row, name and value are shown, type
 * picks the layout through getItemType, and in is a category number that EdListUtils.tDList fills
 * from sign.
 */
package cn.nr19.mbrowser.or.list.ed;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class EdListItem implements MultiItemEntity, Serializable {

    public EdListItem(){

    }

    public EdListItem(String _name){
        name = _name;
    }

    public EdListItem(int _type ,String _name){
        this.type = _type;
        name = _name;
    }

    public EdListItem(int _type, String _name, String _value){
        this.type = _type;
        name = _name;
        value = _value;
    }

    /**
     * Factory for a name and value pair, since the two-String constructor already takes sign and
     * name; sign stays null and type 0.
     */
    public static EdListItem in2(String _name, String _value){
        EdListItem item = new EdListItem();
        item.value = _value;
        item.name = _name;
        return item;
    }

    public EdListItem(String _sign,String _name){
        sign = _sign;
        name = _name;
    }

    public EdListItem(String _sign,String _name,int _in){
        sign = _sign;
        name = _name;
        in = _in;
    }

    public EdListItem(String _sign,String _name,String _value){
        sign = _sign;
        name = _name;
        value = _value;
    }

    public EdListItem(String _sign,String _name,String _value,int _type){
        sign = _sign;
        name = _name;
        value = _value;
        type = _type;
    }

    /**
     * Stores the flag as "true" or "false", the text EdListAdapter parses back for switch rows.
     */
    public EdListItem(String _sign,String _name,boolean _value,int _type){
        sign = _sign;
        name = _name;
        value = Boolean.toString(_value);
        type = _type;
    }

    public String sign,
                    name;

    public String value;

    public int type;
    public int in;

    @Override
    public int getItemType() {
        return type;
    }

}
