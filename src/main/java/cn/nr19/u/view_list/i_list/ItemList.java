/*
 * Serializable data holder for one list row, whose public fields are read directly by ItemAdapter.
 * The constructors each fill a different subset of fields, and every other field keeps its Java
 * default (0, false or null). styleType is returned as the row's item type for multi-type
 * adapters.
 */
package cn.nr19.u.view_list.i_list;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ItemList implements Serializable, MultiItemEntity {
    // 标识
    public int id;
    // 标题
    public String name;
    // 描述
    public String msg;
    // 第二描述
    public String msg2;
    // 链接
    public String url;
    public String type;
    public int type2;
    // 标识2
    public String t;
    public int sqlId;
    // 第一位图标
    public String img;
    // 图标drawable
    public Drawable imgdw;
    /**
     * Written by ItemAdapter in style 2 with the image size after scaling to the view width.
     */
    public int imgHeight,imgWidth;
    /**
     * Drawable resource used when imgdw is null and img is null or no longer than 3 characters.
     */
    public int imgId;
    // 第二位按钮
    public String button;
    /**
     * 0 shows button as text colored by buttonValue; 1 shows the buttonValue image resource.
     */
    public int buttonType;
    // 按钮值是String 时为 按钮文字颜色 是ImgId时 为按钮图标
    public int buttonValue;
    // 是否选中
    public boolean select;
    // 颜色
    public int color;
    // 图标背景
    public int imgBackColor;
    public int z;
    public boolean b;
    // 携带参数
    public Object obj;
    // 携带的View，如果有
    public View view;
    // 请求头
    public Map<String,String> headers;
    /**
     * Returned by getItemType; 0 unless set.
     */
    public int styleType;
    public List<String> strList;

    /**
     * When true, ItemAdapter removes the button's click listener instead of registering a child
     * click.
     */
    public boolean noClicks;

    public ItemList(){

    }

    public ItemList(int z) {
        this.z = z;
    }

    public ItemList(int id, String name, String msg, String url) {
        this.id = id;
        this.name = name;
        this.msg = msg;
        this.url = url;
    }

    public ItemList(int id, String name, String msg, String url, String t) {
        this.id = id;
        this.name = name;
        this.msg = msg;
        this.url = url;
        this.t = t;
    }
    public ItemList(String name, int imgId) {
        this.name = name;
        this.imgId = imgId;
    }

    public ItemList(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public ItemList(String name, String msg, String url) {
        this.name = name;
        this.url = url;
        this.msg = msg;
    }

    public ItemList(int id, String name, int z) {
        this.id = id;
        this.name = name;
        this.z = z;
    }

    public ItemList(String name) {
        this.name = name;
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

    public ItemList(int id, String name, String msg, String url, int imgId) {
        this.id = id;
        this.name = name;
        this.msg = msg;
        this.url = url;
        this.imgId = imgId;
    }

    @Override
    public int getItemType() {
        return styleType;
    }
}
