/*
 * Mutable row model for ItemAdapter: public fields where zero, null or false mean absent,
 * constructors filling common combinations, and styleType returned as the view type for multi-type
 * adapters. ItemAdapter also writes back to it: imgBmp, imgWidth and imgHeight after a URL image
 * loads.
 */
package cn.nr19.mbrowser.or.list.i;

import android.graphics.Bitmap;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ItemList implements Serializable , MultiItemEntity {

    public int styleType;
    public int id;
    public String name;
    public String msg;
    public String msg2;
    public String url;
    /**
     * Image URL, loaded by Glide only while imgBmp is null.
     */
    public String img;
    public String button;
    /**
     * Text color when buttonType is 0, drawable resource id when it is 1.
     */
    public int buttonValue;
    public int buttonType;
    public List<String> strList;
    public View    view;
    public int     imgId;
    public Bitmap  imgBmp;
    public int     type2;      // type 的 子标示
    public String  type;
    public Map<String,String> headers;
    public int     z;
    /**
     * Tints name and image and paints the color view; 0 means unset.
     */
    public int     color;
    public String  t;
    public int     imgBackColor;
    public int     sqlId;
    public boolean noClicks;
    /**
     * Drives the select marker, the checkable widgets and the name selection color.
     */
    public boolean select;

    public int imgWidth;
    public int imgHeight;

    public boolean b;
    public Object obj;

    public ItemList(){ }

    public ItemList(String name) {
        this.name = name;
    }

    public ItemList(int z){
        this.z = z;
    }
    public ItemList(int id, String name) {
        this.id = id;
        this.name = name;
    }
    public ItemList(int id, String name, String msg) {
        this.id = id;
        this.name = name;
        this.msg = msg;
    }

    public ItemList(int id, String name, String msg, String url) {
        this.id = id;
        this.name = name;
        this.msg = msg;
        this.url = url;
    }

    public ItemList(int id, String name, String msg, String url, int image_id) {
        this.id = id;
        this.name = name;
        this.msg = msg;
        this.url = url;
        this.imgId = image_id;
    }

    public ItemList(String name,int image_id) {
        this.name = name;
        this.imgId = image_id;
    }

    public ItemList(String name,String url) {
        this.name = name;
        this.url = url;
    }

    public ItemList(String name,String msg,String url) {
        this.name = name;
        this.url = url;
        this.msg = msg;
    }
    public ItemList(int id,String name,int z){
        this.id = id;
        this.name = name;
        this.z = z;
    }

    @Override
    public int getItemType() {
        return styleType;
    }
}
