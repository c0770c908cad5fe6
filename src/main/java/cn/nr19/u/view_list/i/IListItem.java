/*
 * Serializable row model shared by the list adapters, holding display content, state and extra
 * payload as public fields. The constructors fill only subsets of these fields and leave the rest
 * at their defaults. getItemType returns styleType, which is how multi-layout adapters pick each
 * row's layout.
 */
package cn.nr19.u.view_list.i;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class IListItem implements Serializable, MultiItemEntity {
    public int z;
    /*
    item id
     */
    public int id;
    public String name;
    public String img;
    /**
     * Drawable resource that FListAdapter uses when img is empty.
     */
    public int imgId;
    /*
    描述信息
     */
    public String msg;
    public String url;
    public String type;

    public String t;

    public String msg2;
    /*
    选中状态
     */
    public boolean select;

    public int sqlId;

    public boolean b; //额外标记

    public int type2;

    /**
     * FListAdapter treats 0 as a text button and 1 as an image button. In both cases the button
     * uses buttonValue.
     */
    public int buttonType;

    /*
    name 颜色
     */
    public int color;

    public String button;
    public int buttonValue; //图片资源或者文本颜色

    public Object obj;

    public Drawable imgdw;

    /**
     * Index into the typeGroup layouts given to FListAdapter. For example, 1 selects the second
     * layout.
     */
    public int styleType; //类型

    /*
    是否禁止本身的点击事件
     */
    public boolean noClicks;

    /**
     * With style_auto, FListAdapter overwrites these with the scaled size once the bitmap loads.
     */
    public int imgHeight;
    public int imgWidth;
    /**
     * A nonzero value shows the imgback card in this color. Zero hides it.
     */
    public int imgBackColor;

    public Map<String,String> headers;

    public List<String> strList;

    public View view;

    public IListItem() {

    }

    public IListItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public IListItem(String name, int imgId) {
        this.name = name;
        this.imgId = imgId;
    }

    public IListItem(String name, String msg, String url) {
        this.name = name;
        this.url = url;
        this.msg = msg;
    }

    public IListItem(String name) {
        this.name = name;
    }

    public IListItem(int z) {
        this.z=z;
    }

    public IListItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public IListItem(int id, String name, int z) {
        this.id = id;
        this.name = name;
        this.z=z;
    }

    public IListItem(int id, String name, String msg) {
        this.id = id;
        this.name = name;
        this.msg = msg;
    }

    public IListItem(int id, String name, String msg, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.msg = msg;
    }

    public IListItem(int id, String name, String msg, String url, int imgId) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.msg = msg;
        this.imgId=imgId;
    }

    public IListItem(int id, String name, String msg, String url, String t) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.msg = msg;
        this.t=t;
    }

    /**
     * Returning styleType lets the adapter pick the layout from this field.
     */
    @Override
    public int getItemType() {
        return styleType;
    }
}
